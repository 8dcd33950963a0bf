/*
 * Holds one version name, which may be null; equality compares only that field.
 */
package cn.evrilor.data.rx.home

data class LastVersion(
    val versionName: String?
)
