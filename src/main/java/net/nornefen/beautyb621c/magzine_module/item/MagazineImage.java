package net.nornefen.beautyb621c.magzine_module.item;

import net.nornefen.beautyb621c.pip_module.image.PipImage;

/**
 * One image of the online magazine feed; the same record as a PIP feed image.
 */
public class MagazineImage extends PipImage {
}
