/*
 * Subclass whose network-change hook only passes through to the empty base method.
 */
package norvefen.test.seol;

public class TestActivity extends BaseFragmentActivity {
	
	@Override
	public void networkChage(boolean isStatus) {
		super.networkChage(isStatus);
	}
	
	
	
}
