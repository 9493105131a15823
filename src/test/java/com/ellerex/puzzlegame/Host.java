package com.ellerex.puzzlegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ellerex.puzzlegame.ads.AdsController;
import com.ellerex.puzzlegame.audio.MusicController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;

import java.util.function.Consumer;

/**
 * The host's part that Robolectric leaves out and a device does: it creates and binds the two
 * services, gives MediaPlayer media info for every sound, and (as the shadow below) hands the
 * SurfaceView a valid surface. The start and the tests share it.
 */
public class Host
{
    public static MusicController musicController;
    public static AdsController adsController;

    /**
     * Call before the first activity starts.
     */
    public static void prepare()
    {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        musicController = bind(MusicController.class);
        adsController = bind(AdsController.class);
    }

    private static <T extends Service> T bind(Class<T> serviceClass)
    {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), service.onBind(null));
        return service;
    }

    /**
     * A SurfaceView whose holder has a valid surface and draws into a bitmap the size of the
     * screen; the last posted frame is what the screen shows, and onFrame, when set, sees each
     * posted frame's canvas (which keeps what was drawn on it). Like a device's surface,
     * lockCanvas on the game thread waits for the next frame (60 a second); draws from the test
     * thread do not wait. With real pixels (NATIVE graphics) two bitmaps take turns; otherwise a
     * bitmap keeps the description of all drawn on it, so each frame gets a new one.
     */
    @Implements(SurfaceView.class)
    public static class GameSurface extends ShadowSurfaceView
    {
        public static volatile Bitmap lastFrame;
        public static volatile Consumer<Canvas> onFrame;
        private final SurfaceHolder holder = new FakeSurfaceHolder()
        {
            private final Surface surface = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1).getSurface();
            private Bitmap bitmap, shown, spare;
            private long nextFrame;

            @Override
            public Surface getSurface()
            {
                return surface;
            }

            @Override
            public Canvas lockCanvas()
            {
                if (Looper.myLooper() != Looper.getMainLooper())
                {
                    try
                    {
                        Thread.sleep(Math.max(0, nextFrame - System.currentTimeMillis()));
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                    nextFrame = System.currentTimeMillis() + 16;
                }
                android.util.DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                bitmap = spare != null && ShadowView.useRealGraphics() ? spare : Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                return new Canvas(bitmap);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas)
            {
                spare = shown;
                shown = bitmap;
                lastFrame = bitmap;
                Consumer<Canvas> listener = onFrame;
                if (listener != null) listener.accept(canvas);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder()
        {
            return holder;
        }
    }
}
