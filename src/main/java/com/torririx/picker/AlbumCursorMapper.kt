package com.torririx.picker

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import com.torririx.base.util.ex.ResourceUtils

import java.io.File

import io.reactivex.functions.Function

/**
 * Turns a media cursor into albums. The "ALL" album is always placed first and is present even if
 * no rows are usable.
 */
class AlbumCursorMapper(private val event: com.adgvcxz.IEvent, private val baseUri: Uri) : Function<Cursor, ArrayList<Album>> {

    override fun apply(data: Cursor): ArrayList<Album> {
        val list = ArrayList<Album>()
        val allAlbum = Album("ALL", ResourceUtils.getString(StringRes.picker_all), null)
        // The id column follows the video or image source, and the URI is built from baseUri and
        // that id.
        val idIndex = if ((event as PickerSource).isVideo()) data.getColumnIndexOrThrow(MediaStore.Video.Media._ID) else data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        while (data.moveToNext()) {
            try {
                // fetch a item of data: bucketId, bucketDisplayName from the returned cursor
                val bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID))
                // A missing bucket name falls back to "Unknown".
                val bucketDisplayName = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) ?: "Unknown"
                val mediaUri = ContentUris.withAppendedId(baseUri, data.getLong(idIndex))
                val path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // the logic after this is used to create an album, we should validate whether the picture exists
                if (!File(path).isFile) {
                    continue
                }
                val album = Album(bucketId, bucketDisplayName, mediaUri)
                // a new album uses this picture as cover; if already have this album (indexed by bucket id),
                // just add the picture to this album
                if (!list.contains(album)) {
                    album.cover = mediaUri
                    album.images.add(mediaUri)
                    list.add(album)
                } else {
                    list[list.indexOf(album)].images.add(mediaUri)
                }
                // add a image to the all album
                allAlbum.images.add(mediaUri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The first usable row in cursor order becomes the cover. With no usable rows the cover
        // stays null.
        if (allAlbum.images.size > 0) allAlbum.cover = allAlbum.images.first()

        // The cursor is closed here and must not be reused by the caller.
        data.close()
        // place the allAlbum to the first location
        list.add(0, allAlbum)
        return list
    }

}
