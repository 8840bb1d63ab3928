package app.core.model

/**
 * One wallpaper of the wallpaper tab: its title, the file's url, and whether it is the one last
 * opened.
 */
class WallpaperItem {
    var title: String? = null
    var url: String? = null
    var selected: Boolean? = false
}
