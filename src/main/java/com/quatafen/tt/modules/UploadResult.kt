/*
 * Carries a file name, url and status, all nullable with no defaults.
 */
package com.quatafen.tt.modules

data class UploadResult(var file_name: String?,
                        var url: String?,
                        var status: String?)
