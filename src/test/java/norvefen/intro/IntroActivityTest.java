package norvefen.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.norvefen.nffice.R;
import norvefen.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends ServerTest {

	/** The launcher screen shows its layout and the logo that the server sends (page 100). */
	@Test
	public void firstScreenShowsServerLogo() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		final ImageView logo = (ImageView) intro.findViewById(R.id.iv_logo);
		assertNotNull(intro.findViewById(R.id.iv_intro));
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(240, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
	}
}
