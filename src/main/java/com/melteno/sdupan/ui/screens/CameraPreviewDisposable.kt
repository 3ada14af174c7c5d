/*
 * Releases camera resources when a Compose disposable effect ends. It unbinds everything from the
 * provider held in providerState, then closes the barcode scanner and shuts down the executor.
 */
package com.melteno.sdupan.ui.screens

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.google.mlkit.vision.barcode.BarcodeScanner

import java.util.concurrent.ExecutorService

private class CameraPreviewDisposable(
    private val scanner: BarcodeScanner,
    private val executor: ExecutorService,
    private val providerState: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching keeps a failed unbind from skipping the two later cleanups. A null provider
        // is skipped.
        runCatching { providerState.value?.unbindAll() }
        scanner.close()
        executor.shutdown()
    }
}
