/*
 * Runs input through the SbcsStateModel byte machine while feeding character windows to an
 * SbcsDistribution. A detection is final as soon as the machine reports a match or failure, or
 * once the distribution is large and confident enough. Chunks can be fed one after another because
 * buffer holds the last byte of the previous one.
 */
package text.charset;

import androidx.datastore.preferences.protobuf.o_2;

import java.util.Arrays;

import text.charset.constants.CharsetNames;
import text.charset.model.PackedTable;
import text.charset.model.SbcsStateModel;
import text.charset2.SbcsDistribution;

import ui.UiHelper;

public final class SbcsCharsetProber extends UiHelper {

	public static final SbcsStateModel MODEL = new SbcsStateModel(
			new PackedTable(SbcsStateModel.CLASS_TABLE),
			7,
			new PackedTable(SbcsStateModel.STATE_TABLE),
			SbcsStateModel.CHAR_LEN_TABLE,
			CharsetNames.SBCS
	);

	public byte[] buffer;     // keeps the last byte of the previous chunk
	public int currentState;
	public o_2 codingState;
	public SbcsDistribution distribution;

	@Override
	public int getVersion() {
		return currentState;
	}

	@Override
	public int parseSize(byte[] buf, int length) {
		int codingState;

		// coding state: 0 = start of a character, 1 = invalid sequence, 2 = charset identified
		for (int i = 0; i < length; i++) {
			codingState = this.codingState.Q(buf[i]);

			if (codingState == 1) {
				currentState = 3;
				break;
			}

			if (codingState == 2) {
				currentState = 2;
				break;
			}

			if (codingState == 0) {
				int charLen = this.codingState.b;

				// At i 0 the preceding byte comes from the previous chunk, so buffer[0] and buf[0]
				// form the fed window.
				if (i == 0) {
					buffer[1] = buf[0];
					distribution.feed(buffer, 0, charLen);
				} else {
					// The window starts at i minus one, inside the current chunk.
					distribution.feed(buf, i - 1, charLen);
				}
			}
		}

		// Keeps the boundary byte for the next chunk, so length has to be at least 1.
		buffer[0] = buf[length - 1];

		// still detecting: accept once enough characters give a high confidence
		if (currentState == 1) {
			// Example: 1100 characters at confidence 0.96 promote the state to 2, but 900
			// characters at any confidence do not.
			if (distribution.totalChars > 1024) {
				if (distribution.getConfidence() > 0.95f) {
					currentState = 2;
				}
			}
		}

		return currentState;
	}

	@Override
	public float getScale() {
		return distribution.getConfidence();
	}

	@Override
	public void onSettled() {
		codingState.a = 0;
		// Only this reset sets currentState to 1, and the confidence promotion requires 1, so it
		// must run before parsing.
		currentState = 1;
		distribution.reset();
		Arrays.fill(buffer, (byte) 0);
	}

	@Override
	public String getLabel() {
		return CharsetNames.SBCS;
	}

}
