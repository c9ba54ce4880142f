/*
 * Replacement for the maker's com.belretec.resources.ui library: told when the
 * substitution dialog has stored changed variables.
 */
package com.belretec.resources.ui.substitution;

public interface IVariableSubstitutionListener {

	void onUpdateSubstitution(SubstitutionDialog dialog);
}
