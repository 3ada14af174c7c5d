/*
 * Suspend wrapper forwarding the domain string unchanged to DevRepository.api.domainRecords.
 */
package com.melteno.sdupan.data.repo

suspend fun domainRecords(domain: String) = DevRepository.api.domainRecords(domain)
