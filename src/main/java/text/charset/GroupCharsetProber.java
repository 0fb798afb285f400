/*
 * Runs several byte-level state machines side by side over the same input and settles on the first
 * one to report a match, or gives up once every machine has failed. probers keeps the still-active
 * machines in its first activeCount slots. parseSize feeds bytes only while state is 1. onSettled
 * makes all machines active again and must run first so that state starts at 1. getLabel reports
 * the winner's charset name, or null before a match.
 */
package text.charset;

import androidx.datastore.preferences.protobuf.o_2;

import text.charset.constants.CharsetNames;
import text.charset.model.GroupFirstStateModel;
import text.charset.model.GroupFourthStateModel;
import text.charset.model.GroupSecondStateModel;
import text.charset.model.GroupThirdStateModel;
import text.charset.model.PackedTable;
import text.charset.model.StateModel;

import ui.UiHelper;

public final class GroupCharsetProber extends UiHelper {

	public static final GroupFirstStateModel FIRST_MODEL= new GroupFirstStateModel(
			new PackedTable(GroupFirstStateModel.CLASS_TABLE),
			6,
			new PackedTable(GroupFirstStateModel.STATE_TABLE),
			GroupFirstStateModel.CHAR_LEN_TABLE,
			CharsetNames.GROUP_FIRST
	);
	public static final GroupSecondStateModel SECOND_MODEL = new GroupSecondStateModel(
			new PackedTable(GroupSecondStateModel.CLASS_TABLE),
			9,
			new PackedTable(GroupSecondStateModel.STATE_TABLE),
			GroupSecondStateModel.CHAR_LEN_TABLE,
			CharsetNames.GROUP_SECOND
	);
	public static final GroupThirdStateModel THIRD_MODEL = new GroupThirdStateModel(
			new PackedTable(GroupThirdStateModel.CLASS_TABLE),
			10,
			new PackedTable(GroupThirdStateModel.STATE_TABLE),
			GroupThirdStateModel.CHAR_LEN_TABLE,
			CharsetNames.GROUP_THIRD
	);
	public static final GroupFourthStateModel FOURTH_MODEL = new GroupFourthStateModel(
			new PackedTable(GroupFourthStateModel.CLASS_TABLE),
			6,
			new PackedTable(GroupFourthStateModel.STATE_TABLE),
			GroupFourthStateModel.CHAR_LEN_TABLE,
			CharsetNames.GROUP_FOURTH
	);

    public int state;
	public int activeCount;
	public o_2[] probers;
	public String bestName;

	@Override
	public int getVersion() {
		return state;
	}

	@Override
	public int parseSize(byte[] buf, int length) {
		o_2 probe;

		// state 1 = detecting; machines that fail are moved behind the active ones
		for (int i = 0; (i < length) && (state == 1); i++) {
			// Walking down from the last active slot means that a failing slot j is swapped with a
			// machine that has already seen this byte, so no machine is fed a byte twice or skips
			// one.
			for (int j = activeCount - 1; j >= 0; j--) {
				probe = probers[j];
				int codingState = probe.Q(buf[i]);

				if (codingState == 2) {
					state = 2;
					bestName = ((StateModel) probers[j].d).charsetName;
					return state;
				} else if (codingState == 1) {
					// Example: with four machines active and slot 1 failing, t is 3, activeCount
					// drops to 3 and slots 1 and 3 swap. When the only remaining machine fails, t
					// is 0 and state becomes 3.
					int t = activeCount - 1;
					activeCount--;

					if (t <= 0) {
						state = 3;
						return state;
					}

					if (j != t) {
						o_2 tmp = probers[t];
						probers[t] = probers[j];
						probers[j] = tmp;
					}
				}
			}
		}

		return state;
	}

	@Override
	public float getScale() {
		// The confidence is fixed and does not depend on the input or the state.
		return 0.99f;
	}

	@Override
	public void onSettled() {
		state = 1;
		for (int i = 0; i < probers.length; i++) {
			probers[i].a = 0;
		}
		activeCount = probers.length;
		bestName = null;
	}

	@Override
	public String getLabel() {
		return bestName;
	}

}
