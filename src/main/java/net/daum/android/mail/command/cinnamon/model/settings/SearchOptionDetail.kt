/*
 * Holds two string arrays, with equality, hashing and text built from their contents rather than
 * from array identity.
 */
package net.daum.android.mail.command.cinnamon.model.settings

data class SearchOptionDetail(var suggest: Array<String> = arrayOf(),
					var detail: Array<String> = arrayOf()) {
	/**
	 * A data class compares array properties by reference, so contentEquals is needed for two
	 * instances with the same strings to be equal.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is SearchOptionDetail) return false

		if (!suggest.contentEquals(other.suggest)) return false
		if (!detail.contentEquals(other.detail)) return false

		return true
	}

	override fun hashCode(): Int {
		var result = suggest.contentHashCode()
		result = 31 * result + detail.contentHashCode()
		return result
	}

	override fun toString(): String = "SearchOptionDetail(suggest=${suggest.contentToString()}, " +
					"detail=${detail.contentToString()})"
}
