/*
 * Version check result: a new-version flag, a forced-update flag and the latest version's details.
 */
package cn.evrilor.data.rx.home

data class VersionRequest(
    val forceFlag: Boolean?,
    val hasNew: Boolean?,
    val lastVersion: LastVersion?
)
