// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.Permission: one permission's answer.
package com.tbruyelle.rxpermissions2

data class Permission @JvmOverloads constructor(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean = false
)
