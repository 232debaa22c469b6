/*
 * Mutable version record holding a download URL, a name and a version code stored as a Double.
 */
package com.melrono.love.bean

 class VersionBean(var download_url:String,var version_name: String,var version_code: Double)
