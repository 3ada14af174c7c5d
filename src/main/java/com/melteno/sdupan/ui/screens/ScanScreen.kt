/*
 * Shows a live back-camera preview, decodes QR codes in it with ML Kit, and hands each decoded
 * string to ScanViewModel, whose ScanPhase drives the hint text and buttons in the bottom panel.
 * ScanScreen holds the permission, torch and manual-entry state and derives `scanning` from them.
 * That one flag pauses frame analysis, swaps the viewfinder for a dim layer and hides the torch
 * toggle. CameraPreview binds the preview and analysis use cases after the camera provider
 * arrives, and uses an AtomicBoolean so each active period delivers at most one decode. Text typed
 * by hand goes through the same vm.onDecoded call as camera results.
 */
package com.melteno.sdupan.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.OutlineButton
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.vm.ScanPhase
import com.melteno.sdupan.ui.vm.ScanViewModel
import com.melteno.sdupan.ui.vm.sharedUserViewModel
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * Hosts the whole scan flow: requests the camera permission, stacks preview, overlay and controls,
 * and maps each ScanPhase to its hint and actions.
 */
@Composable
fun ScanScreen(navController: NavHostController, vm: ScanViewModel = viewModel()) {
    val context = LocalContext.current
    val ui by vm.state.collectAsState()
    val userVm = sharedUserViewModel()

    // Seeded from the current grant, so a camera that is already allowed skips the request dialog;
    // after that only the launcher callback changes it.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    // Starts from the synchronous value so the first frame is right before the flow emits; it only
    // decides whether the password-login fallback is offered after a failure.
    val loggedIn by SessionStore.isLoggedInFlow().collectAsState(initial = SessionStore.isLoggedIn())
    var torchOn by remember { mutableStateOf(false) }
    // Controls the manual-entry field, which is shown only while the phase is Idle.
    var manualOpen by remember { mutableStateOf(false) }
    var manualText by remember { mutableStateOf("") }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasPermission = granted
        // A denial opens manual entry at once, so the user can still paste QR content without the
        // camera.
        if (!granted) manualOpen = true
    }

    // Keyed on Unit, so the request runs once on first composition and only when the permission is
    // still missing.
    LaunchedEffect(Unit) {
        if (!hasPermission) permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    // 仅在有权限且处于 Idle 时扫描；相机分析、取景框与手电筒按钮共用此条件。
    val scanning = hasPermission && ui.phase == ScanPhase.Idle

    // Children paint in order: camera or permission hint at the back, then the overlay, then the
    // controls column on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101014)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Layer 1: camera preview / no-permission hint
        if (hasPermission) {
            // Stays composed for as long as permission is held, even outside Idle, so the camera
            // binding survives phase changes and `active` only pauses analysis.
            CameraPreview(
                active = scanning,
                // The torch lights only while its toggle shows, so leaving Idle puts it out.
                torchOn = torchOn && scanning,
                onDecoded = { raw -> vm.onDecoded(raw) },
            )
        } else {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("未获得相机权限", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
            }
        }

        // Layer 2: dim overlay; the viewfinder window + scanning line only while scanning
        if (scanning) {
            ViewfinderOverlay()
        } else {
            // Outside scanning, a near-opaque layer covers the frozen preview so the panel reads
            // clearly.
            Box(Modifier.fillMaxSize().background(Color(0xE6101014)))
        }

        Column(Modifier.fillMaxSize()) {
            ScanTopBar(
                torchVisible = scanning,
                torchOn = torchOn,
                onBack = { navController.popBackStack() },
                onToggleTorch = { torchOn = !torchOn },
            )
            // The weighted spacer takes all free height and pushes the status panel to the bottom
            // edge.
            Spacer(Modifier.weight(1f))

            // Bottom status panel
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(
                        Color(0xF21A1A20),
                        RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
                    )
                    .padding(horizontal = 20.dp, vertical = 18.dp),
            ) {
                Column(Modifier.fillMaxWidth()) {
                    // A non-blank message from the view model takes priority; the phase defaults
                    // are used only when it is blank.
                    val hint = ui.message.ifBlank {
                        when (ui.phase) {
                            ScanPhase.Idle -> "对准二维码，自动识别"
                            ScanPhase.Confirm -> "确认后网页官网 / 电脑端会立即登录"
                            ScanPhase.Working -> "正在处理…"
                            ScanPhase.Waiting -> "请到网页上点「授权登录」"
                            ScanPhase.Done -> "已完成"
                            ScanPhase.Failed -> "没成功，重来一次即可"
                        }
                    }
                    // Done and Failed get their own colours; every other phase uses the same light
                    // tone.
                    val hintColor = when (ui.phase) {
                        ScanPhase.Done -> success
                        ScanPhase.Failed -> Color(0xFFFF8A80)
                        else -> Color(0xFFF1EDFF)
                    }
                    Text(hint, color = hintColor, fontSize = 13.sp, lineHeight = 19.sp)

                    // Working and Waiting share the spinner and differ only in the label next to
                    // it.
                    if (ui.phase == ScanPhase.Waiting || ui.phase == ScanPhase.Working) {
                        Spacer(Modifier.height(14.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                                color = LocalAccent.current,
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                if (ui.phase == ScanPhase.Waiting) "等待网页端确认…" else "提交中…",
                                color = textMuted,
                                fontSize = 12.sp,
                            )
                        }
                    }

                    Spacer(Modifier.height(14.dp))
                    // Idle and Failed both fall through to the else branch, which shows the
                    // supported-format note and the manual-entry toggle.
                    when (ui.phase) {
                        // 二维码已识别，等待用户确认登录
                        ScanPhase.Confirm -> {
                            GradientButton(text = "确认登录", enabled = true, onClick = { vm.confirmAuthorize() })
                            Spacer(Modifier.height(10.dp))
                            // Cancelling also turns the torch flag off, so the torch stays off
                            // when scanning resumes after reset.
                            OutlineButton(
                                "不是我发起的，取消",
                                Modifier.fillMaxWidth(), height = 44.dp,
                            ) { torchOn = false; vm.reset() }
                        }

                        // No action is offered while the submission is in flight.
                        ScanPhase.Working -> Unit

                        ScanPhase.Waiting -> OutlineButton(
                            "取消", Modifier.fillMaxWidth(), height = 44.dp,
                        ) { vm.reset() }

                        // Refreshes the shared user data with `true` before leaving, so the
                        // previous screen shows the new state.
                        ScanPhase.Done -> GradientButton(
                            text = "完成",
                            enabled = true,
                            onClick = {
                                userVm.refreshAll(true)
                                navController.popBackStack()
                            },
                        )

                        else -> {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    Icons.Filled.QrCodeScanner, null,
                                    Modifier.size(18.dp), tint = LocalAccent.current,
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "支持网页官网二维码与电脑端二维码",
                                    color = textMuted, fontSize = 12.sp,
                                    modifier = Modifier.weight(1f),
                                )
                                Text(
                                    if (manualOpen) "收起" else "手动输入",
                                    color = LocalAccent.current, fontSize = 12.sp,
                                    modifier = Modifier
                                        .clickable { manualOpen = !manualOpen }
                                        .padding(4.dp),
                                )
                            }
                        }
                    }

                    if (ui.phase == ScanPhase.Failed) {
                        Spacer(Modifier.height(12.dp))
                        // Clears the typed text first, so a retry starts with an empty field.
                        GradientButton("重新扫码", enabled = true, onClick = { manualText = ""; vm.reset() })
                        // The password-login route is offered only to users who are not logged in.
                        if (!loggedIn) {
                            Spacer(Modifier.height(10.dp))
                            OutlineButton(
                                "改用账号密码登录",
                                Modifier.fillMaxWidth(), height = 44.dp,
                            ) { navController.navigate("login") }
                        }
                    }

                    // Needs both the toggle and Idle, so the field hides as soon as a submission
                    // moves the phase on.
                    AnimatedVisibility(visible = manualOpen && ui.phase == ScanPhase.Idle) {
                        Column(Modifier.fillMaxWidth()) {
                            Spacer(Modifier.height(12.dp))
                            OutlinedTextField(
                                value = manualText,
                                onValueChange = { manualText = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("粘贴二维码内容") },
                                leadingIcon = { Icon(Icons.Filled.Edit, null) },
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                maxLines = 3,
                                minLines = 1,
                                shape = RoundedCornerShape(12.dp),
                            )
                            Spacer(Modifier.height(8.dp))
                            // Disabled for blank input; a non-blank value goes to vm.onDecoded
                            // exactly as typed, surrounding whitespace included.
                            GradientButton(
                                "提交",
                                enabled = manualText.isNotBlank(),
                            ) { vm.onDecoded(manualText) }
                        }
                    }

                    // Lets the user ask again after a denial, because the LaunchedEffect above
                    // runs only once.
                    if (!hasPermission) {
                        Spacer(Modifier.height(10.dp))
                        TextButton(onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) }) {
                            Text("授予相机权限")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Top row with back, title and an optional torch toggle; the icon shows the action it performs,
 * FlashOff while the torch is on.
 */
@Composable
private fun ScanTopBar(
    torchVisible: Boolean,
    torchOn: Boolean,
    onBack: () -> Unit,
    onToggleTorch: () -> Unit,
) {
    // statusBarsPadding keeps the row below the status bar, since the screen draws edge to edge.
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
        }
        Text("扫一扫", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        if (torchVisible) {
            IconButton(onClick = onToggleTorch) {
                Icon(
                    if (torchOn) Icons.Filled.FlashOff else Icons.Filled.FlashOn,
                    contentDescription = "手电筒",
                    tint = if (torchOn) LocalAccent.current else Color.White,
                )
            }
        }
    }
}

/** 四角取景框 + 来回扫描线，叠在相机预览上。 */
@Composable
private fun ViewfinderOverlay() {
    val accent = LocalAccent.current
    val transition = rememberInfiniteTransition(label = "scanline")
    // step runs linearly from 0 to 1 over 2200 ms and then back, so the line sweeps down and up
    // once every 4400 ms.
    val step by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(2200, easing = LinearEasing), RepeatMode.Reverse,
        ),
        label = "scanlineY",
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The square viewfinder is 248 dp, centred on the screen.
        Box(Modifier.size(248.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                // w is the side of the square canvas; the corner arms are 18% of it, so a 744 px
                // side gives arms of about 134 px.
                val w = size.minDimension
                val len = w * 0.18f
                val sw = 5f
                // 四角取景
                fun corner(x: Float, y: Float, dx: Float, dy: Float) {
                    drawLine(accent, Offset(x, y), Offset(x + (if (dx > 0) len else -len), y), sw, cap = StrokeCap.Round)
                    drawLine(accent, Offset(x, y), Offset(x, y + (if (dy > 0) len else -len)), sw, cap = StrokeCap.Round)
                }
                corner(0f, 0f, 1f, 1f)
                corner(w, 0f, -1f, 1f)
                corner(0f, w, 1f, -1f)
                corner(w, w, -1f, -1f)
                // 扫描线
                val y = w * step
                val brush = Brush.horizontalGradient(
                    listOf(Color.Transparent, accent.copy(alpha = 0.55f), Color.Transparent),
                )
                // The 3 px bar is centred on y, so at the extremes half of it sits outside the
                // square; the gradient fades it out at both ends.
                drawRect(brush, topLeft = Offset(0f, y - 1.5f), size = Size(w, 3f))
            }
        }
    }
}

/** 相机预览 + ML Kit 条码解码。 */
@Composable
private fun CameraPreview(active: Boolean, torchOn: Boolean, onDecoded: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // A single thread runs the analyzer one frame at a time; it is shut down on dispose.
    val executor = remember { Executors.newSingleThreadExecutor() }
    // The client is limited to QR codes, so other barcode types in view are ignored.
    val scanner = remember {
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build(),
        )
    }
    // handled=true 表示暂停分析：未激活或已有一次识别待处理，避免重复触发。
    val handled = remember { AtomicBoolean(true) }

    // Remembered so the same view survives recomposition and is the one AndroidView shows;
    // FILL_CENTER crops the feed to fill the screen.
    val previewView = remember {
        PreviewView(context).apply { scaleType = PreviewView.ScaleType.FILL_CENTER }
    }
    // Kept as state so the torch effect runs again once binding yields a camera, and so dispose
    // can unbind through the provider.
    var camera by remember { mutableStateOf<Camera?>(null) }
    var provider by remember { mutableStateOf<ProcessCameraProvider?>(null) }

    // handled starts as true, so no frame is analysed until this runs with active = true; it
    // re-arms only when active changes, so a decode stays paused until the screen leaves Idle and
    // comes back.
    LaunchedEffect(active) { handled.set(!active) }

    // Keyed on Unit, so the provider is fetched and the use cases are bound once for the life of
    // this composable.
    LaunchedEffect(Unit) {
        val cameraProvider = context.awaitCameraProvider()
        provider = cameraProvider
        // If the provider fails to load, nothing is bound and camera stays null, so the torch
        // effect does nothing.
        if (cameraProvider == null) return@LaunchedEffect

        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(previewView.surfaceProvider)
        }
        // KEEP_ONLY_LATEST drops older frames while the analyzer is busy, so decoding does not
        // fall behind the live view.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(executor) { imageProxy ->
            val mediaImage = imageProxy.image
            // Every path must close the ImageProxy; CameraX sends no further frames to the
            // analyzer until the current one is closed.
            if (mediaImage == null || handled.get()) {
                imageProxy.close()
                return@setAnalyzer
            }
            // Passing the rotation lets ML Kit read the frame upright whatever the device
            // orientation.
            val input = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            scanner.process(input)
                .addOnSuccessListener { codes ->
                    val raw = codes.firstNotNullOfOrNull { it.rawValue?.takeIf(String::isNotBlank) }
                    // compareAndSet lets only one of several in-flight results through and pauses
                    // analysis in the same step, so one QR code is reported only once.
                    if (raw != null && handled.compareAndSet(false, true)) {
                        // onDecoded updates view-model and Compose state, so it is posted to the
                        // main thread instead of running on the ML Kit callback thread.
                        ContextCompat.getMainExecutor(context).execute { onDecoded(raw) }
                    }
                }
                .addOnCompleteListener { imageProxy.close() }
        }
        // Binding failures are swallowed, which leaves camera null and the preview empty instead
        // of crashing the screen.
        runCatching {
            // Unbinding first clears any use cases still bound, so the back camera can be claimed
            // again.
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(
                lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis,
            )
        }
    }

    // 响应手电筒开关
    LaunchedEffect(torchOn, camera) {
        // Runs on each torch toggle and once the camera arrives; devices without a flash unit
        // ignore the request.
        camera?.let { cam ->
            if (cam.cameraInfo.hasFlashUnit()) cam.cameraControl.enableTorch(torchOn)
        }
    }

    // On leaving composition this unbinds the camera, then releases the ML Kit client, then stops
    // the analysis thread.
    DisposableEffect(Unit) {
        onDispose {
            provider?.unbindAll()
            scanner.close()
            executor.shutdown()
        }
    }

    // The factory returns the remembered PreviewView, so the view that holds the preview surface
    // is the one on screen.
    AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
}

/**
 * Turns the provider's future into a suspend call that resumes with null on any failure, whether
 * the instance request throws at once or the future fails later.
 */
private suspend fun Context.awaitCameraProvider(): ProcessCameraProvider? =
    suspendCancellableCoroutine { cont ->
        try {
            val future = ProcessCameraProvider.getInstance(this)
            future.addListener(
                {
                    try {
                        // The listener runs only after the future completes, so get() returns at
                        // once without blocking the main thread.
                        cont.resume(future.get())
                    } catch (t: Throwable) {
                        cont.resume(null)
                    }
                },
                ContextCompat.getMainExecutor(this),
            )
        } catch (t: Throwable) {
            cont.resume(null)
        }
    }
