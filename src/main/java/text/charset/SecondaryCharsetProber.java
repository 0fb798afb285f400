/*
 * Validates input with the SecondaryStateModel byte machine and scores it with two analyzers fed
 * identical windows: a SecondaryContextAnalysis counting relations and a MultiByteProber
 * distribution. The reported confidence is the higher of the two scores. The state becomes 2 on a
 * machine match or a high score, and 3 on an invalid sequence. buffer carries one byte between
 * chunks.
 */
package text.charset;

import androidx.datastore.preferences.protobuf.o_2;

import java.util.Arrays;

import text.charset.analysis.SecondaryContextAnalysis;
import text.charset.constants.CharsetNames;
import text.charset.model.PackedTable;
import text.charset.model.SecondaryStateModel;
import text.charset2.MultiByteProber;

import ui.UiHelper;

public final class SecondaryCharsetProber extends UiHelper {

	public static final SecondaryStateModel MODEL = new SecondaryStateModel(
			new PackedTable(SecondaryStateModel.CLASS_TABLE),
			6,
			new PackedTable(SecondaryStateModel.STATE_TABLE),
			SecondaryStateModel.CHAR_LEN_TABLE,
			CharsetNames.SECONDARY
	);

	public byte[] buffer;     // keeps the last byte of the previous chunk
	public int currentState;
	public o_2 codingState;
	public SecondaryContextAnalysis distribution;
	public MultiByteProber secondaryDistribution;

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

				// The first byte is paired with the byte carried in buffer, and both analyzers
				// receive the same window.
				if (i == 0) {
					buffer[1] = buf[0];
					distribution.handleData(buffer, 0, charLen);
					secondaryDistribution.feed(buffer, 0, charLen);
				} else {
					distribution.handleData(buf, i - 1, charLen);
					secondaryDistribution.feed(buf, i - 1, charLen);
				}
			}
		}

		// Stores the chunk's last byte for the next call, so length must be at least 1.
		buffer[0] = buf[length - 1];

		// still detecting: accept once enough data gives a high confidence
		if (currentState == 1) {
			// Acceptance needs more than 100 relations and a combined score above 0.95; the
			// MultiByteProber sample count plays no part in this gate.
			if (distribution.totalRelations > 100) {
				if (getScale() > 0.95f) {
					currentState = 2;
				}
			}
		}

		return currentState;
	}

	@Override
	public float getScale() {
		// the context analysis has no confidence until more than 4 relations were seen
		int totalRelations = distribution.totalRelations;
		// Example: 10 relations with 2 in sample slot 0 give (10 - 2) / 10 = 0.8; with 4 or fewer
		// relations the value is -1, so the max falls back to the MultiByteProber confidence.
		float contextConfidence = totalRelations > 4
				? (float) (totalRelations - distribution.relationSamples[0]) / totalRelations
				: -1.0f;
		return Math.max(contextConfidence, secondaryDistribution.getConfidence());
	}

	@Override
	public void onSettled() {
		codingState.a = 0;
		// Both analyzers are reset, and currentState returns to 1, the only state in which the
		// score check runs.
		currentState = 1;
		distribution.reset();
		secondaryDistribution.reset();
		Arrays.fill(buffer, (byte) 0);
	}

	@Override
	public String getLabel() {
		return CharsetNames.SECONDARY;
	}

}
