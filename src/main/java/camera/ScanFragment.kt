/*
 * Runs a CameraX preview with live barcode analysis and hands decoded values to a subclass.
 * onCreate registers the permission launcher and an orientation listener. onCreateView inflates
 * the layout and finds the views. onViewCreated starts fetching the camera provider, adds a
 * one-shot layout listener on the overlay, and asks for the camera permission. After the first
 * layout, CameraLayoutListener waits for the provider, binds the preview and analysis use cases at
 * the preview view's size, and wires the torch button. Each analysed frame maps the barcode's
 * bounding box into overlay coordinates through scaleX and scaleY, and a decoded value reaches
 * onBarcodeScanned after delayMillis.
 */
package camera

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.github.ixlera.overlay.BarcodeAnalyzer
import com.github.ixlera.overlay.ScanOverlay
import com.github.ixlera.overlay.ViewUtilsKt.isPortrait
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * Subclasses must implement onPermissionDenied and onBarcodeScanned and may override getLayoutId.
 * The torch view is nullable and only reached through safe calls, so a layout can leave it out.
 */
abstract class ScanFragment : Fragment() {
    private lateinit var previewView: PreviewView
    private lateinit var overlay: ScanOverlay
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    /**
     * Factors that map analysis image pixels to overlay pixels. They stay zero until computeScale
     * runs on the first analysed frame, and it runs again on every frame after that.
     */
    private var scaleX: Float = 0f
    private var scaleY: Float = 0f
    private var torchView: ImageView? = null
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private lateinit var layoutListener: CameraLayoutListener
    private lateinit var camera: Camera
    private var torchOn = false
    /**
     * Surface rotation constant derived from the sensor angle reported to the orientation
     * listener.
     */
    private var rotation = Surface.ROTATION_0
    /**
     * Wait between a decode and the onBarcodeScanned call; it can only be read from outside,
     * through getDelayMillis.
     */
    private var delayMillis: Long = 100
    /**
     * Gates only the overlay highlight: decoded values still reach onBarcodeScanned when this is
     * false.
     */
    private var scanEnabled: Boolean = true
    private var orientationEventListener: OrientationEventListener? = null
    /**
     * With a single thread, analyzer callbacks run one at a time off the main thread, so the scale
     * fields are written from one thread only; onDestroy shuts it down.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()


    /**
     * The returned layout must contain views with the ids previewView and overlay.
     */
    open fun getLayoutId(): Int {
        return R.layout.fragment_scan
    }

    abstract fun onPermissionDenied()
    abstract fun onBarcodeScanned(result: String)

    /**
     * Builds the preview, the pinch zoom and the analysis use cases, then rebinds them to this
     * fragment's lifecycle; it needs the views from onCreateView and the camera provider to be
     * ready.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindScan(cameraProvider: ProcessCameraProvider, previewWidth: Int, previewHeight: Int) {
        val preview: Preview = Preview.Builder().build()

        val scaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(
            requireActivity(),
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Each scale event multiplies the current ratio by that event's factor, for
                // example 2.0 × 1.1 = 2.2; before any zoom state exists the current ratio counts
                // as 1.
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val currentZoomRatio: Float =
                        camera.cameraInfo
                            .zoomState.value?.zoomRatio ?: 1F
                    val delta = detector.scaleFactor
                    camera.cameraControl.setZoomRatio(currentZoomRatio * delta)
                    return true
                }
            })
        // Returning true consumes every touch on the preview, so pinch zoom is the only gesture it
        // handles.
        previewView.setOnTouchListener { _, event ->
            scaleGestureDetector.onTouchEvent(event)
            true
        }
        preview.setSurfaceProvider(previewView.surfaceProvider)

        // Select back camera as a default
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        // The target resolution follows the preview view's pixel size. KEEP_ONLY_LATEST drops
        // frames that arrive while the analyzer is still busy, so results never queue up behind a
        // slow frame.
        val imageAnalysis: ImageAnalysis = ImageAnalysis.Builder().let {
            it.setTargetResolution(Size(previewWidth, previewHeight))
            it.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            it.build()
        }
        imageAnalysis.setAnalyzer(
            analysisExecutor,
            BarcodeAnalyzer { result, imageWidth, imageHeight ->
                computeScale(imageWidth, imageHeight)
                if (scanEnabled)
                    overlay.changeRect(scaleRect(result.boundingBox))
                // Each frame that decodes a value schedules its own callback, so a code held in
                // view produces one onBarcodeScanned call per such frame.
                if (result.rawValue != null) {
                    // lifecycleScope runs the callback on the main thread and cancels any pending
                    // callbacks when the fragment is destroyed.
                    lifecycleScope.launch {
                        delay(delayMillis)
                        onBarcodeScanned(result.rawValue!!)
                    }
                }
            })

        // Clearing the earlier bindings first lets a repeated bind replace the use cases rather
        // than add to them.
        cameraProvider.unbindAll()
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview)
    }

    /**
     * In portrait the image's width runs along the screen's height, so the axes swap. For a
     * 640×480 image on a 1080×1920 overlay, scaleY = 1920/640 = 3 and scaleX = 1080/480 = 2.25.
     */
    private fun computeScale(imageWidth: Int, imageHeight: Int) {
        if (isPortrait(requireActivity())) {
            scaleY = overlay.height.toFloat() / imageWidth
            scaleX = overlay.width.toFloat() / imageHeight
        } else {
            scaleY = overlay.height.toFloat() / imageHeight
            scaleX = overlay.width.toFloat() / imageWidth
        }
    }

    /**
     * A null box maps to null, which changeRect treats as clearing the highlight.
     */
    private fun scaleRect(rect: Rect?): RectF? =
        rect?.let {
            RectF(toScaledX(it.left.toFloat()), toScaledY(it.top.toFloat()),
                toScaledX(it.right.toFloat()), toScaledY(it.bottom.toFloat()))
        }

    private fun toScaledX(x: Float): Float = x * scaleX

    private fun toScaledY(y: Float): Float = y * scaleY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate because registerForActivityResult must be called
        // before the fragment is started.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                if (!it) {
                    onPermissionDenied()
                }
            }
        orientationEventListener = object : OrientationEventListener(requireActivity()) {
            override fun onOrientationChanged(orientation: Int) {
                // Sensor angles map to the opposite Surface rotation, so 90° gives ROTATION_270.
                // ORIENTATION_UNKNOWN (-1) falls through to ROTATION_0.
                rotation = when {
                    orientation in 45..134 -> Surface.ROTATION_270
                    orientation in 135..224 -> Surface.ROTATION_180
                    orientation in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
            }
        }
        orientationEventListener?.enable()
    }

    override fun onDestroy() {
        orientationEventListener?.disable()
        analysisExecutor.shutdown()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        previewView = view.findViewById(R.id.previewView)
        overlay = view.findViewById(R.id.overlay)
        torchView = view.findViewById(R.id.torch)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        layoutListener = CameraLayoutListener()

        // Binding waits for a layout pass so that previewView has a nonzero width and height to
        // use as the analysis resolution.
        overlay.viewTreeObserver.addOnGlobalLayoutListener(
            layoutListener
        )
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    fun getScanEnabled(): Boolean {
        return scanEnabled
    }

    fun getDelayMillis(): Long {
        return delayMillis
    }

    /**
     * Runs once, after the first layout, and then removes itself from the overlay's tree observer.
     */
    inner class CameraLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        private fun bindCameraProvider() {
            // get() does not block here, because this method only runs from the future's
            // completion listener.
            val cameraProvider = cameraProviderFuture.get()
            bindScan(
                cameraProvider,
                previewView.width,
                previewView.height
            )
            // The torch button is hidden when the bound camera has no flash unit.
            if (!camera.cameraInfo.hasFlashUnit()) {
                torchView?.visibility = View.GONE
            }
            torchView?.setOnClickListener { view: View ->
                onTorchClicked(view)
            }
        }

        private fun onTorchClicked(view: View) {
            // torchOn records the requested state and picks the icon; clicks are off only while
            // the toggle runs.
            view.isClickable = false
            try {
                if (torchOn) {
                    torchOn = false
                    camera.cameraControl.enableTorch(false)
                    torchView?.setImageResource(R.drawable.ic_torch_off)
                } else {
                    torchOn = true
                    camera.cameraControl.enableTorch(true)
                    torchView?.setImageResource(R.drawable.ic_torch_on)
                }
            } finally {
                view.isClickable = true
            }
        }

        override fun onGlobalLayout() {
            // If the future has already completed, the listener still runs on the main executor.
            // The listener is removed right away so the camera is bound only once per view.
            cameraProviderFuture.addListener(
                { bindCameraProvider() },
                ContextCompat.getMainExecutor(requireActivity())
            ).also {
                overlay.viewTreeObserver.removeOnGlobalLayoutListener(
                    layoutListener
                )
            }
        }
    }
}
