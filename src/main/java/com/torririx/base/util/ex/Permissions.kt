package com.torririx.base.util.ex

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/** Asks for reading the user's images; true when granted. */
fun FragmentActivity.imagePermission(): Observable<Boolean> =
    RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Asks for the camera (and storing its pictures); true when granted. */
fun FragmentActivity.cameraPermission(): Observable<Boolean> =
    RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Asks for the camera and microphone, to record a video; true when granted. */
fun FragmentActivity.videoPermission(): Observable<Boolean> =
    RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun FragmentActivity.recordPermission(): Observable<Boolean> = RxPermissions(this).request(Manifest.permission.RECORD_AUDIO)

/** Each item passes once the image permission is granted. */
fun <T> Observable<T>.imagePermission(activity: FragmentActivity): Observable<T> =
    flatMap { item -> activity.imagePermission().filter { it }.map { item } }

/** Each item passes once the record permission is granted. */
fun <T> Observable<T>.recordPermission(activity: FragmentActivity): Observable<T> =
    flatMap { item -> activity.recordPermission().filter { it }.map { item } }
