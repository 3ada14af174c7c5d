/*
 * Suspend wrapper forwarding the record id unchanged to DevRepository.api.domainRecordDel.
 */
package com.melteno.sdupan.data.repo

suspend fun domainRecordDel(id: Int) = DevRepository.api.domainRecordDel(id)
