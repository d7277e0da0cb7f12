// Stands in for libVLC's native player on this host (Robolectric): with `instrumentedPackages=org.videolan.` in
// src/test/resources/robolectric.properties its natives do nothing; this shadow (listed there in `shadows=`)
// makes MediaPlayer.attachViews do nothing too, as Robolectric's SurfaceView has no Surface. VLC never plays here.
package stubs

import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.DisplayManager
import org.videolan.libvlc.util.VLCVideoLayout
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaPlayer::class)
class VlcShadow {
    @Implementation
    fun attachViews(layout: VLCVideoLayout, dm: DisplayManager?, subtitles: Boolean, textureView: Boolean) {}
}
