package com.veltatia.home.utils

/**
 * Validator for sect and body type combinations.
 * Ensures that certain sects have body type restrictions.
 */
object SectBodyTypeValidator {
    
    /**
     * Valid body types in the game.
     */
    private val validBodyTypes = listOf("成男", "成女", "萝莉", "正太")
    
    /**
     * Mapping of sects to their allowed body types.
     * Sects not in this map can use any body type.
     */
    private val sectBodyTypeRestrictions = mapOf(
        "少林" to listOf("成男", "正太"),
        "七秀" to listOf("萝莉", "成女")
    )
    
    /**
     * Validates if a sect and body type combination is valid.
     * 
     * @param sect The sect to validate
     * @param bodyType The body type to validate
     * @return true if the combination is valid, false otherwise
     */
    fun validate(sect: String, bodyType: String): Boolean {
        // First check if body type is valid
        if (!validBodyTypes.contains(bodyType)) {
            // An unrecognised body type is rejected before the sect is looked at, even for sects
            // without restrictions.
            return false
        }
        
        // Check if sect has restrictions
        val allowedBodyTypes = getAllowedBodyTypes(sect)
        
        // If sect has restrictions and body type is not in allowed list, invalid
        return bodyType in allowedBodyTypes
    }
    
    /**
     * Gets the list of body types allowed for a given sect.
     * 
     * @param sect The sect to check
     * @return List of allowed body types
     */
    fun getAllowedBodyTypes(sect: String): List<String> {
        // Sects without an entry get every valid body type, and so does any unknown sect name.
        // Sect membership is not checked here.
        return sectBodyTypeRestrictions[sect] ?: validBodyTypes
    }
    
    /**
     * Checks if a sect has body type restrictions.
     * 
     * @param sect The sect to check
     * @return true if the sect has restrictions, false otherwise
     */
    fun hasRestriction(sect: String): Boolean {
        // This is true only for the keys of sectBodyTypeRestrictions, currently "少林" and "七秀".
        return sectBodyTypeRestrictions.containsKey(sect)
    }
    
    /**
     * Gets all sects that have body type restrictions.
     * 
     * @return List of restricted sect names
     */
    fun getRestrictedSects(): List<String> {
        // mapOf keeps insertion order, so the result lists sects in the order they are declared.
        return sectBodyTypeRestrictions.keys.toList()
    }
    
    /**
     * Gets a restriction description for display.
     * 
     * @param sect The sect to get description for
     * @return Description string or null if no restriction
     */
    fun getRestrictionDescription(sect: String): String? {
        // This text is kept apart from sectBodyTypeRestrictions, so a change to either must be
        // copied to the other.
        return when (sect) {
            "少林" -> "少林门派只能选择成男或正太体型"
            "七秀" -> "七秀门派只能选择萝莉或成女体型"
            else -> null
        }
    }
    
    /**
     * Filters body types based on sect restrictions.
     * Useful for UI to show only valid options.
     * 
     * @param sect The sect
     * @param bodyTypes List of body types to filter
     * @return Filtered list of allowed body types
     */
    fun filterAllowedBodyTypes(sect: String, bodyTypes: List<String>): List<String> {
        val allowed = getAllowedBodyTypes(sect)
        // Input order and duplicates are kept. Entries outside the allowed set are dropped.
        return bodyTypes.filter { it in allowed }
    }
    
    /**
     * Validates a batch of sect-bodyType combinations.
     * 
     * @param pairs List of (sect, bodyType) pairs
     * @return List of (sect, bodyType, isValid) triples
     */
    fun validateAll(pairs: List<Pair<String, String>>): List<Triple<String, String, Boolean>> {
        // The output has the same length and order as the input, one triple per pair.
        return pairs.map { (sect, bodyType) ->
            Triple(sect, bodyType, validate(sect, bodyType))
        }
    }
    
    /**
     * Gets all available sects.
     * 
     * @return List of all sect names
     */
    fun getAllSects(): List<String> {
        return listOf(
            "纯阳", "万花", "少林", "天策", "七秀", "藏剑",
            "五毒", "明教", "唐门", "苍云", "丐帮", "长歌",
            "霸刀", "蓬莱", "凌雪", "衍天", "药宗", "刀宗",
            "万灵", "段氏"
        )
    }
    
    /**
     * Gets all available body types.
     * 
     * @return List of all body type names
     */
    fun getAllBodyTypes(): List<String> {
        // This returns the shared private list rather than a copy.
        return validBodyTypes
    }
    
    /**
     * Checks if a body type is valid.
     * 
     * @param bodyType The body type to check
     * @return true if valid, false otherwise
     */
    fun isValidBodyType(bodyType: String): Boolean {
        return bodyType in validBodyTypes
    }
    
    /**
     * Checks if a sect is valid.
     * 
     * @param sect The sect to check
     * @return true if valid, false otherwise
     */
    fun isValidSect(sect: String): Boolean {
        // A new list is built on every call and then scanned linearly.
        return sect in getAllSects()
    }
}
