/*
 * Prepares shared data objects when the process starts and serves as Coil's factory for the single
 * app-wide image loader.
 */
package com.talrenia.app

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.memory.MemoryCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.crossfade
import com.talrenia.app.data.Http
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store

class VoxApp : Application(), SingletonImageLoader.Factory {
    override fun onCreate() {
        super.onCreate()
        Http.init(this)
        Store.init(this)
        // Store.current() is read only after Store.init has run, so Repo gets the store that init
        // set up.
        Repo.use(Store.current())
    }

    /**
     * Http.client is passed as a lambda, so it is read when an image is fetched, not when this
     * loader is built.
     */
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            .components { add(OkHttpNetworkFetcherFactory({ Http.client })) }
            .memoryCache { MemoryCache.Builder().maxSizePercent(context, 0.25).build() }
            .diskCache {
                // Disk cache lives in cacheDir/img and is capped at 200 * 1024 * 1024 =
                // 209,715,200 bytes.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("img"))
                    .maxSizeBytes(200L * 1024 * 1024)
                    .build()
            }
            .crossfade(300)
            .build()
}
