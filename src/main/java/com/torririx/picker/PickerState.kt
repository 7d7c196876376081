package com.torririx.picker

import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.ListPopupWindow
import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.ViewModelBuilder
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.adgvcxz.recyclerviewmodel.SetData
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.imagePermission
import com.torririx.picker.item.CameraItemView
import com.torririx.picker.item.CameraItemViewModel
import com.torririx.picker.item.ImageItemViewModel
import com.torririx.picker.item.ItemImageView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** One bucket of the media store; two albums are the same album when their ids match. */
class Album(val id: String, val name: String, var cover: Uri?) {
    val images = ArrayList<Uri>()

    override fun equals(other: Any?) = other is Album && other.id == id

    override fun hashCode() = id.hashCode()
}

/** Whether the picker shows videos rather than images. */
interface PickerSource {
    fun isVideo(): Boolean
}

/** Loads the albums of the device into the picker (once the image permission is granted). */
class ImagePickerActivityBinding(val activity: ImagePickerActivity, private val video: Boolean) : IEvent, PickerSource {
    override fun isVideo() = video
}

/** Shows the album at [index]. */
data class SelectAlbum(val index: Int) : IEvent, IMutation

private class AlbumsLoaded(val albums: List<Album>) : IMutation

/** The picker's state: the albums found, the one shown (-1 before they load) and the selected count. */
class PickerModel(var albums: List<Album> = emptyList(), var current: Int = -1, var selectedCount: Int = ImagePicker.selectedImages.size) : IModel

class PickerState : AFViewModel<PickerModel>() {

    /** The grid of the album shown. */
    val listViewModel = RecyclerViewModel()

    private var video = false

    override val initModel = PickerModel()

    override fun mutate(event: IEvent): Observable<IMutation> = when (event) {
        is ImagePickerActivityBinding -> event.activity.imagePermission().filter { it }
            .observeOn(Schedulers.io())
            .map { load(event) }
            .doOnNext { show(it[0]) }
            .map { AlbumsLoaded(it) }
        is SelectAlbum -> Observable.just<IMutation>(event).doOnNext { show(currentModel().albums[event.index]) }
        else -> super.mutate(event)
    }

    // The selected count follows every change of the selection.
    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> =
        Observable.merge(mutation, PickerRxBus.toObservable(CheckedEvent::class.java))

    override fun reduce(model: PickerModel, mutation: IMutation): PickerModel {
        when (mutation) {
            is AlbumsLoaded -> {
                model.albums = mutation.albums
                model.current = 0
            }
            is SelectAlbum -> model.current = mutation.index
            is CheckedEvent -> model.selectedCount = ImagePicker.selectedImages.size
        }
        return model
    }

    /** The media store's rows, newest first; an absent store (no provider) counts as empty. */
    private fun load(source: ImagePickerActivityBinding): ArrayList<Album> {
        video = source.isVideo()
        val uri = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA)
        val cursor = source.activity.contentResolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")
        return AlbumCursorMapper(source, uri).apply(cursor ?: MatrixCursor(columns))
    }

    /** The album's items, after a camera cell when taking photos is on. */
    private fun show(album: Album) {
        val camera = if (ImagePicker.showCamera && !video) listOf(CameraItemViewModel()) else emptyList()
        listViewModel.action.onNext(SetData(camera + album.images.map { ImageItemViewModel(it) }))
    }
}

/** The item view of each cell of the grid. */
object AdapterItemFactory : (RecyclerItemViewModel<out IModel>) -> IView<*, *> {
    override fun invoke(item: RecyclerItemViewModel<out IModel>): IView<*, *> =
        if (item is CameraItemViewModel) CameraItemView() else ItemImageView()
}

/** Shows the picker's state: the album's name as the title, the selected count on apply. */
internal class InitBindingListener(private val activity: ImagePickerActivity) : (ViewModelBuilder<PickerModel>) -> Unit {
    override fun invoke(builder: ViewModelBuilder<PickerModel>) {
        builder.add({ current }, AlbumTitleSetter(activity))
        builder.add({ selectedCount }, ApplyButtonUpdater(activity))
    }
}

/** A tap in the album list closes it and shows that album. */
internal class AlbumItemClickListener(private val popup: ListPopupWindow, private val activity: ImagePickerActivity) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        popup.dismiss()
        activity.pickerState.action.onNext(SelectAlbum(position))
    }
}
