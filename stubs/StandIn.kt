/*
 * Stand-in for the hosting panel's HTTP API that the app talks to. The real panel commands other
 * machines (web hosts, DNS, payments), so it is not rebuilt here: this plain server answers the
 * actions the app calls from in-memory state (Panel.kt), over HTTPS on 127.0.0.1 with a random port.
 * Used in-process by the tests and by the `start` command:
 *   val server = StandIn.start()          // also makes this JVM trust its certificate: start it
 *   SessionStore.baseUrl = server.baseUrl  // before the app builds its first OkHttpClient
 * server.panel holds the state (and shieldOn, the site protection switch); server.close() stops it.
 */
package com.melteno.sdupan.stubs

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class StandIn private constructor(val panel: Panel) : AutoCloseable {
    private val server = MockWebServer()

    /** https://127.0.0.1:<port>, what SessionStore.baseUrl takes. */
    val baseUrl: String get() = "https://127.0.0.1:${server.port}"

    private fun start(): StandIn {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val (status, body) = panel.handle(request)
                return MockResponse().setResponseCode(status)
                    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        panel.base = baseUrl
        return this
    }

    override fun close() = server.shutdown()

    companion object {
        private const val CERT_PROP = "sdupan.standin.cert"
        private const val PASS = "standin"

        /**
         * One certificate per JVM (kept as PEM in a system property, so Robolectric sandboxes with
         * their own class loaders share it), trusted through javax.net.ssl.trustStore: both OkHttp
         * platforms seen here (JDK and Conscrypt) read it when a client is built.
         */
        val cert: HeldCertificate by lazy {
            synchronized(System.getProperties()) {
                System.getProperty(CERT_PROP)?.let { return@lazy HeldCertificate.decode(it) }
                val held = HeldCertificate.Builder()
                    .commonName("127.0.0.1").addSubjectAlternativeName("127.0.0.1")
                    .addSubjectAlternativeName("localhost").build()
                val file = File.createTempFile("standin-trust", ".p12").apply { deleteOnExit() }
                KeyStore.getInstance("PKCS12").apply {
                    load(null, null)
                    setCertificateEntry("standin", held.certificate)
                    file.outputStream().use { store(it, PASS.toCharArray()) }
                }
                System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
                System.setProperty("javax.net.ssl.trustStorePassword", PASS)
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
                System.setProperty(CERT_PROP, held.certificatePem() + held.privateKeyPkcs8Pem())
                held
            }
        }

        /** Starts a stand-in on a random port with a freshly seeded panel; the JVM trusts it. */
        fun start(panel: Panel = Panel()): StandIn = StandIn(panel).start()
    }
}
