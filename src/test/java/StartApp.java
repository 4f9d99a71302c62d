import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.mitanor.unzip.MainActivity;
import com.mitanor.unzip.MainActivityTest;
import com.mitanor.unzip.utils.FileUtils;
import com.zalsavio.carparking.multyplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app under Robolectric and prints what it shows.
 * Not a test: `mvn test` leaves it out; the README gives the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void installer() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        System.out.println(MainActivityTest.text(activity, R.id.app_version));
        System.out.println(MainActivityTest.text(activity, R.id.install_space));
        System.out.println(MainActivityTest.text(activity, R.id.cop_tip));
        System.out.println("progress " + ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        for (File file : new File(FileUtils.getObbPath(activity)).listFiles()) {
            System.out.println("unpacked " + file);
        }
        for (File file : new File(FileUtils.getAppPrivateFilePath(activity)).listFiles()) {
            System.out.println("unpacked " + file);
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + intent.getAction() + " " + intent.toUri(0));
        }
    }
}
