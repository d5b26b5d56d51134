/*
 * Decides which body types a faction may use. Two factions get a fixed pair, and every other
 * faction gets all four. isValidCombination checks membership in that list.
 */
package com.veltatia.core.model

object FactionBodyTypeValidator {
    fun getAvailableBodyTypes(faction: Faction): List<BodyType> =
        when (faction) {
            Faction.SHAOLIN  -> listOf(BodyType.CHENGNAN, BodyType.ZHENGTAI)
            Faction.QIXIU    -> listOf(BodyType.LUOLI, BodyType.CHENGNV)
            else             -> BodyType.values().toList()
        }

    fun isValidCombination(faction: Faction, bodyType: BodyType) =
        bodyType in getAvailableBodyTypes(faction)
}
