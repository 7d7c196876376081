package com.torririx.picker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.adgvcxz.addTo
import com.torririx.base.BaseApplication
import com.torririx.base.util.LoadingEvent
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.httpScheduler
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * ImagePicker 图片选择器工具类。
 * 
 * 该工具类提供图片选择和处理的功能：
 * 1. 图片选择和管理：通过 maxCount 控制可选数量
 * 2. 相机拍照：启动系统相机并把结果保存到缓存目录
 * 3. 图片文件处理：从URI复制文件到应用缓存目录
 * 4. 事件通知：通过事件总线通知UI更新
 * 5. 回调处理：支持结果回调和选择状态清理
 * 
 * 注意：
 * 1. 拍照前需要设置 application，用于获取缓存目录
 * 2. 通过 FileProvider 生成文件的 Uri
 */
object ImagePicker {
    val disposables by lazy { CompositeDisposable() }
    // 是否启用多选模式
    var multiSelectEnabled: Boolean = false
    // 最大选择数量，默认只能选择1张
    var maxCount: Int = 1

    var showCamera = true

    // FileProvider 的授权
    var fileProviderAuthority: String = "com.example.app"

    var imageLoader : ((ImageView, Uri, Int, Int, Boolean,Bitmap?) -> Unit)? = null

    // 选中结果的回调函数
    var resultCallback: ((List<File>) -> Unit)? = null

    // 应用实例，用于获取拍照临时文件的缓存目录
    var application: Application? = null

    // 存储选中的图片 URI 列表，第二项表示是否为视频
    val selectedImages = mutableListOf<Pair<Uri, Boolean>>()

    /**
     * This is set by startCamera, and by ImagePickerActivity from its saved state when the process
     * ended while the camera was in front; before then it is Uri.EMPTY.
     */
    var currentPhotoUri: Uri = Uri.EMPTY

    var titleColor = Color.WHITE
    var primaryColor = Color.BLUE
    var backgroundColor = Color.BLACK
    var accentColor = Color.BLUE
    var tintColor = Color.BLUE
    var textColor = Color.WHITE
    var navBarColor = Color.BLACK
    var dividerColor = Color.WHITE
    var bottomBarColor = Color.BLACK
    var iconColor = Color.WHITE
    var selectedColor: Int = Color.WHITE

    private var lastOpenTime: Long = 0

    /**
     * 加载并处理用户选中的图片。
     * 
     * 该函数是图片选择完成后的处理逻辑：
     * 1. 检查时间间隔（防止重复调用）
     * 2. 将选中的URI复制为缓存目录中的文件
     * 3. 通过事件总线通知加载状态变更
     * 4. 执行回调函数返回处理结果，然后清空选择
     * 
     * 防抖机制：
     * - 检测距离上次调用的时间间隔
     * - 500毫秒内多次调用只执行第一次
     */
    fun post() {
        // Calls within 500 ms of the last accepted one are dropped. With a last run at 10,000 ms,
        // a call at 10,500 is ignored and one at 10,501 runs.
        if (System.currentTimeMillis() - lastOpenTime > 500) {
            lastOpenTime = System.currentTimeMillis()

            // The event only starts the chain. The mapper ignores its value and reads
            // selectedImages when it runs, not when post() was called.
            Observable.just(LoadingEvent(true))
                .doOnNext { PickerRxBus.post(it) }
                // 把每个选中的 Uri 复制成文件
                .map(SelectedFilesMapper)
                .httpScheduler()
                .catchError { PickerRxBus.post(LoadingEvent(false)) }
                .doFinally { PickerRxBus.post(LoadingEvent(false)) }
                .subscribe(SelectionResultConsumer)
                .addTo(disposables)
        }
    }

    /**
     * 拷贝 Uri；到一个临时文件，返回这个临时文件
     *
     * 该函数的处理流程：
     * 1. 接收内容提供者的URI地址
     * 2. 获取文件的输入流
     * 3. 在缓存目录的 temp 目录下创建文件
     * 4. 复制所有文件数据到目标文件
     * 5. 返回可用的File对象
     * 
     * 技术说明：
     * - 使用 ContentResolver 读取文件内容和文件名
     * 
     * 注意：
     * 1. 需要有效的URI引用
     * 2. 会阻塞调用线程
     */
    fun file(uri: Uri): File {
        Log.e("mtorres", "uri  "+uri)
        //使用ContentResolver打开文件描述符
       // "r" 表示只读模式
        // FileDescriptor是操作系统提供的文件访问句柄
        val parcelFileDescriptor =
            BaseApplication.context.contentResolver.openFileDescriptor(
                uri,
                "r",
                null
            )
        val fileDescriptor = parcelFileDescriptor?.fileDescriptor

        //将文件描述符转换为输入流
        val inputStream = FileInputStream(fileDescriptor)

        val directory = tempDirectory
        val file =
            File(directory,
                UriUtils.getFileName(
                    BaseApplication.context.contentResolver,uri)
            )
        // The resolved file must sit directly in the temp directory, so a name with path
        // separators or ".." is rejected. The stream and descriptor are closed first because the
        // throw skips the copy.
        if (file.canonicalFile.parentFile != directory.canonicalFile) {
            inputStream.close()
            parcelFileDescriptor?.close()
            throw IOException("Invalid file name for $uri")
        }
        // A later item with the same file name overwrites this file, so both entries then point to
        // one file.
        try {
            inputStream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        } finally {
            parcelFileDescriptor?.close()
        }

        return file
    }

    // 缓存目录下的 temp 目录，不存在时创建
    val tempDirectory: File
        get() {
            val file = File(BaseApplication.context.cacheDir, "temp")
            if (!file.exists() || file.isFile) {
                file.mkdir()
            }
            return file
        }

    /**
     * fileProviderAuthority must match a declared provider whose paths include the file, or
     * getUriForFile throws IllegalArgumentException.
     */
    fun fileToUri(activity: Context, file: File): Uri {
        return FileProvider.getUriForFile(
            activity,
            fileProviderAuthority,
            file
        )
    }

    /**
     * 移除指定的图片并发送事件。
     * 
     * 该函数提供图片移除的流程：
     * 1. 检查指定URI是否存在于已选择列表中
     * 2. 从已选择列表中移除该图片
     * 3. 向事件总线发送状态变更事件
     * 
     * 事件通知：
     * - checked 参数为 false，表示从选中状态移除
     * 
     * 注意：操作是同步的，会立即更新本地状态
     * 
     * @param uri 需要移除的图片URI地址
     */
    fun remove(uri: Uri) {
        // 使用any{}方法遍历所有Pair对象
        // lambda表达式{ it.first ==uri }定义比较规则
        // 条件是：Pair对象的first成员等于传入的uri
        if (selectedImages.any { it.first == uri }) {
            // Every entry with this Uri is removed, whatever its video flag. The any() check makes
            // the event fire only when something was actually removed.
            selectedImages.removeAll { it.first == uri }
            PickerRxBus.post(CheckedEvent(uri, false))
        }
    }

    /**
     * 启动图片选择界面。
     * 
     * 该函数是图片选择功能的入口：
     * 1. 清除之前的选择记录
     * 2. 创建ImagePickerActivity的启动Intent
     * 3. 可选地配置视频选择模式
     * 4. 启动图片选择Activity
     * 
     * 使用方式：
     * ```kotlin
     * // 选择图片
     * ImagePicker.startPicker(activity)
     * 
     * // 选择视频
     * ImagePicker.startPicker(activity, video = true)
     * ```
     * 
     * 配置说明：
     * - 自动清除之前的选择状态
     * - 重置防抖时间戳，允许立即操作
     * - 通过Intent传递配置参数
     * 
     * @param activity 当前Activity实例
     * @param video 是否选择视频，默认为false（选择图片）
     */
    fun startPicker(activity: Activity, video: Boolean = false) {
        clear()
        // Resetting the timestamp lets the first post() of a new session run even within 500 ms of
        // the previous one.
        lastOpenTime = 0L
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra("video", video)
        activity.startActivity(intent)
    }

    fun startPickerFromFragment(fragment: Fragment, video: Boolean = false) {
        clear()
        lastOpenTime = 0L
        val intent = Intent(fragment.activity, ImagePickerActivity::class.java)
        intent.putExtra("video", video)
        fragment.startActivity(intent)
    }


    /**
     * 添加新的图片到选择列表。
     * 
     * 该函数负责图片选择的逻辑：
     * 1. 检查图片是否已存在于选择列表中
     * 2. 验证是否超过最大选择数量限制
     * 3. 将新图片添加到选择列表
     * 4. 通过事件总线通知UI更新
     * 
     * 数量控制：
     * - maxCount = 1：单选模式，只能选择一张图片
     * - maxCount > 1：多选模式，可选择多张图片
     * - 达到限制时发送提示事件
     * 
     * 事件通知：
     * - CheckedEvent(uri, true)：选中图片事件
     * - MaxCountReachedEvent：超出限制时的提示事件
     * 
     * @param uri 要添加的图片URI地址
     * @param video 是否为视频
     */
    fun addImage(uri: Uri, video:Boolean = false) {
        // A Uri already selected is ignored silently. When the list is full, nothing is added and
        // only the limit event is sent, so with maxCount 1 a second pick does not replace the
        // first.
        if (!selectedImages.any { it.first == uri }) {
            if (selectedImages.size < maxCount) {
                selectedImages.add(uri to video)
                PickerRxBus.post(CheckedEvent(uri, true))
            } else {
                PickerRxBus.post(MaxCountReachedEvent)
            }
        }
    }

    /**
     * 启动系统相机拍照功能。
     * 
     * 该函数封装了相机拍照的流程：
     * 1. 创建MediaStore图片捕获Intent
     * 2. 在应用缓存目录创建临时文件
     * 3. 通过FileProvider生成URI
     * 4. 配置拍照参数（方向、输出路径）
     * 5. 启动相机Activity并等待结果
     * 
     * 参数说明：
     * - orientation=0
     * - output=currentPhotoUri：指定拍照输出路径
     * 
     * 注意：拍照结果在Activity的onActivityResult中处理，请求码为2
     * 
     * @param activity 启动相机的Activity实例
     */
    fun startCamera(activity: Activity) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //创建临时文件用于保存拍摄结果
        val tmpFile = File(application?.cacheDir, "${System.currentTimeMillis()}.png")
        if (!tmpFile.exists()) {
            tmpFile.createNewFile()
        }
        //通过FileProvider生成 Uri
        //Uri 是资源的统一标识符（如文件、图片等）
        currentPhotoUri = fileToUri(activity, tmpFile)
        //设置相机方向参数为 0
        //设置拍摄结果保存到指定 Uri
        intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
        // The camera writes into currentPhotoUri, so the result for request code 2 is read from
        // that Uri, not from the returned Intent.
        activity.startActivityForResult(intent, 2)
    }

    /**
     * 清空所有已选择的图片列表。
     * 
     * 注意：
     * 1. 该操作不会发送事件
     * 2. 操作是同步的，会立即生效
     */
    fun clear() {
        selectedImages.clear()
    }

    // 通过 imageLoader 加载图片，uri 为空时不处理
    fun loadImage(imageView: ImageView, uri: Uri?, width: Int, height: Int) {
        if (uri != null) {
            imageLoader?.invoke(imageView, uri, width, height, true, null)
        }
    }
}
