/*
 * Suspend wrapper passing all four strings, in order, to DevRepository.api.domainRecordAdd.
 */
package com.melteno.sdupan.data.repo

suspend fun domainRecordAdd(domain: String, name: String, type: String, value: String) =
    DevRepository.api.domainRecordAdd(domain, name, type, value)
