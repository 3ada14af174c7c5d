/*
 * Hands all six registration fields to api.register in order, without local checks.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.register(name: String, user: String, password: String, repassword: String, qq: String, mail: String) =
    api.register(name, user, password, repassword, qq, mail)
