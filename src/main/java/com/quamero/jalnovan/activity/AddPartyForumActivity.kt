/*
 * Lets the user write a forum post with a title, a body and up to maxImgCount pictures, and
 * uploads each picture before the post can be sent. Pictures chosen in ImageGridActivity come back
 * through onActivityResult. They are added to the view model's selImageList for the grid, and
 * their paths are queued. uploadNext sends one upload at a time; the uploadImgLiveData observer
 * stores the returned server path in imageList and then starts the next upload. doSubmit sends the
 * title, content and imageList, and the topiccAddLiveData observer closes the screen when the code
 * is 0.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.ImagePickerAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnPhotoSelectListener
import com.quamero.jalnovan.logic.model.AddPartyForumEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.AddPartyForumViewModel
import com.quamero.jalnovan.utils.GlideImageLoader
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.PhotoSelectDialog
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import kotlinx.android.synthetic.main.activity_add_party_forum.*
import org.jetbrains.anko.startActivity

/**
 * 发表党建论坛
 */
class AddPartyForumActivity : BaseActivity(),
    ImagePickerAdapter.OnRecyclerViewItemClickListener {
    private val TAG = AddPartyForumActivity::class.java.simpleName
    /**
     * Checked in onActivityResult together with RESULT_CODE_ITEMS when new pictures are returned.
     */
    private val REQUEST_CODE_SELECT = 100
    /**
     * Checked in onActivityResult together with RESULT_CODE_BACK when a preview returns.
     */
    private val REQUEST_CODE_PREVIEW = 101
    private lateinit var adapter: ImagePickerAdapter
    /**
     * Shown by doSubmit and dismissed by the topiccAddLiveData observer, whatever the outcome.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }

    /** Paths still to upload. uploadImgLiveData keeps only the newest request's result, so the
     *  images are uploaded one after another. */
    private val uploadQueue = ArrayDeque<String>()
    /**
     * True while an upload request is outstanding. uploadNext sets it; setImg and doSubmit read
     * it.
     */
    private var uploading = false

    private val addPartyForumViewModel by lazy {
        ViewModelProviders.of(this).get(
            AddPartyForumViewModel::class.java
        )
    }


    /**
     * The checks run in order: token, title, content, then any running upload. Each failure shows
     * a toast and returns before any request is made. Text is trimmed, so a field holding only
     * spaces counts as empty.
     */
    private fun doSubmit() {
        if (addPartyForumViewModel.token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val title = editTitle.text.toString().trim()
        val content = editContent.text.toString().trim()
        if (title.isEmpty()) {
            showToast("请输入标题")
            return
        }
        if (content.isEmpty()) {
            showToast("请输入内容")
            return
        }
        if (uploading) {
            showToast("图片尚未全部上传完成")
            return
        }
        // Uses the same "bearer <token>" header form as uploadNext.
        val headMap = mapOf("Authorization" to "bearer ${addPartyForumViewModel.token}")
        addPartyForumViewModel.apply {
            val params = mapOf("title" to title, "content" to content)
            // imageList holds server paths from finished uploads, not local file paths.
            val param = AddPartyForumEntity(
                RequestEntity(headMap, params),addPartyForumViewModel.imageList
            )
            loadingView.show()
            topiccAdd(param)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? = null

    /**
     * The picker is configured first, so its select limit is set before the user can open it.
     */
    override fun init() {
        initImagePicker()
        initView()
        initEvent()
    }

    private fun initEvent() {
        tv_cancel.setOnClickListener {
            finish()
            this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        tv_ok.setOnClickListener {
            doSubmit()
        }
    }

    private fun initImagePicker() {
        val imagePicker: ImagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader();   //设置图片加载器
        imagePicker.isShowCamera = true;  //显示拍照按钮
        imagePicker.isCrop = true;        //允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true;   //是否按矩形区域保存
        // This is only the starting limit; showDialogView lowers it to the remaining free slots
        // before each pick.
        imagePicker.selectLimit = addPartyForumViewModel.maxImgCount
        imagePicker.style = CropImageView.Style.RECTANGLE;  //裁剪框的形状
        imagePicker.focusWidth = 800;   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800;  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000;     //保存文件的宽度。单位像素
        imagePicker.outPutY = 1000;
    }


    private fun initView() {
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // The adapter gets the view model's selImageList; after each change, setImages is called
        // to redraw the grid.
        adapter =
            ImagePickerAdapter(this, addPartyForumViewModel.selImageList, addPartyForumViewModel.maxImgCount)
        adapter.setOnItemClickListener(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        addPartyForumViewModel.apply {
            // Code 0 shows a success toast, posts the event and finishes with the reverse slide.
            // Any other result shows the exception message if there is one. A nonzero code with no
            // exception shows nothing.
            topiccAddLiveData.observe(this@AddPartyForumActivity, Observer { result ->
                LogUtil.d(TAG, result.toString())
                val code = result.getOrNull()
                if (code != null && code.code == 0) {
                    showToast("发布成功")
                    RxBus.getInstance().send(EventEntity(18))
                    finish()
                    this@AddPartyForumActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                } else {
                    result.exceptionOrNull()?.message?.let {
                        showToast(
                            it
                        )
                    }
                }
                loadingView.dismiss()
            })
            // Every upload result, success or failure, calls uploadNext, so the queue keeps
            // moving. A failed picture stays in selImageList, but no path is added to imageList
            // for it.
            uploadImgLiveData.observe(this@AddPartyForumActivity, Observer { result ->
                LogUtil.d(TAG, result.toString())
                val re = result.getOrNull()
                if (re != null && re.code == 0) {
                    val uri = re.data.path
                    // A null or empty path adds nothing and shows no toast.
                    if (!uri.isNullOrEmpty()) {
                        showToast("上传成功")
                        addPartyForumViewModel.imageList.add(uri)
                    }
                } else {
                    result.exceptionOrNull()?.message?.let {
                        showToast(
                            it
                        )
                    }
                }
                uploadNext()
            })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A select result appends the new items. A preview result carries the full remaining list
        // and replaces both lists.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images =
                    data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                // An empty result leaves the lists and the queue as they were.
                if (images.size >0) {
                    addPartyForumViewModel.selImageList.addAll(images)
                    adapter.setImages(addPartyForumViewModel.selImageList)
                    setImg(images)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                val images =
                    data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images.size >0) {

                    // imageList is emptied, and setImg queues every remaining picture again so the
                    // list is rebuilt from new uploads. For example, if 3 pictures were picked and
                    // 1 was removed in preview, 2 come back, imageList becomes empty and both are
                    // uploaded again.
                    addPartyForumViewModel.selImageList.clear()
                    addPartyForumViewModel.imageList.clear()
                    addPartyForumViewModel.selImageList.addAll(images)
                    adapter.setImages(addPartyForumViewModel.selImageList)
                    setImg(images)
                }
            }
        }
    }

    /**
     * Non-null paths are added to the end of the queue. The chain starts only when idle; otherwise
     * the upload already running picks the new paths up in turn.
     */
    private fun setImg(images: java.util.ArrayList<ImageItem>) {
        images.mapNotNullTo(uploadQueue) { it.path }
        if (!uploading) uploadNext()
    }

    private fun uploadNext() {
        // For a queue [a, b]: a is sent and uploading is true. Its result sends b. b's result
        // finds the queue empty, sets uploading to false and stops.
        val path = uploadQueue.removeFirstOrNull()
        uploading = path != null
        if (path == null) return
        val headMap = mapOf("Authorization" to "bearer ${addPartyForumViewModel.token}")
        addPartyForumViewModel.uploadImg(RequestEntity(headMap, mapOf("path" to path)))
    }

    /**
     * Only position -1 opens the picker dialog; other positions do nothing here.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position == -1) {
            showDialogView()
        }
    }

    private fun showDialogView() {
        PhotoSelectDialog.showView(
            supportFragmentManager,
            "selectView",
            object : OnPhotoSelectListener {
                override fun onSelect(type: Int) {
                    if (type == 0) { //拍照
                        val imagePicker: ImagePicker = ImagePicker.getInstance()
                        // Allows only the free slots. For example, if maxImgCount were 9 with 4
                        // pictures chosen, the limit would be 5.
                        imagePicker.selectLimit = addPartyForumViewModel.maxImgCount - addPartyForumViewModel.selImageList.size
                        val intent = Intent(this@AddPartyForumActivity, ImageGridActivity::class.java)
                        // With this extra, the grid screen opens the camera straight away instead
                        // of the gallery.
                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    } else if (type == 1) { //相册
                        val imagePicker: ImagePicker = ImagePicker.getInstance()
                        imagePicker.selectLimit = addPartyForumViewModel.maxImgCount - addPartyForumViewModel.selImageList.size
                        val intent = Intent(this@AddPartyForumActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                }

            }
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_party_forum)
        // init runs after setContentView because the synthetic view references need the inflated
        // layout.
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<AddPartyForumActivity>()
            // Slides in from the right; cancel and a successful post reverse this animation.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
