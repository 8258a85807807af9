/*
 * Shows an image from a file in a centered, always-on-top frame, then disposes of the frame after
 * five seconds. A DisposeOnPressListener is attached with this thread and the frame.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

class SplashThread extends Thread
{
    private final File file;
    private final GraphicsConfiguration graphicsConfig;

    SplashThread(File file, GraphicsConfiguration graphicsConfig)
    {
        this.file = file;
        this.graphicsConfig = graphicsConfig;
    }

    @Override
    public void run()
    {
        JFrame f;
        try
        {
            // Any failure while loading or building the frame is logged, and the thread ends
            // without showing a window.
            Image image = new ImageIcon(file.getPath()).getImage();
            ImagePanel panel = new ImagePanel(image);
            f = new JFrame(graphicsConfig);
            f.add(panel);
        }
        catch (Throwable e)
        {
            AppLog.printObject((Object)e);
            return;
        }
        f.setIconImage(EditionConfig.getAppImage());
        f.setAlwaysOnTop(true);
        f.pack();
        WindowUtils.centerOnScreen(f);
        f.setVisible(true);
        f.addMouseListener(new DisposeOnPressListener(this, f));
        try
        {
            // An interrupt ends the wait early; dispose runs either way.
            Thread.sleep(5000L);
        }
        catch (InterruptedException e) {}
        f.dispose();
    }
}
