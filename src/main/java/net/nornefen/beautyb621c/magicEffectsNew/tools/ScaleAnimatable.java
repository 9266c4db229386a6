/*
 * Empty marker interface: it declares no methods, so implementing it adds only the type.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

public interface ScaleAnimatable {
}
