package unnamed

/** The rest screen's skins, each with its accent colour (ARGB). */
enum class RestSkin(val accent: Long) {
    DEFAULT(0xFF66BB6AL),
    OCEAN(0xFF4FC3F7L),
    SUNSET(0xFFFFB74DL),
}

/** The rest screen's appearance: background and text colours (ARGB). */
enum class RestAppearance(val background: Long, val text: Long) {
    DAY(0xFFF1F8E9L, 0xFF1B5E20L),
    NIGHT(0xFF102A1CL, 0xFFE8F5E9L),
}
