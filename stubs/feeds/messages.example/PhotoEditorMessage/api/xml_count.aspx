<NewDataSet><Count><Column1>3</Column1></Count></NewDataSet>
