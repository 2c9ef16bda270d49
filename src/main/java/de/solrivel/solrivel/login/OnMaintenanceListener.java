/*
 * No-argument callback; LoginEmailActivity answers it with a maintenance dialog.
 */
package de.solrivel.solrivel.login;

public interface OnMaintenanceListener
{
	void onMaintenanceActive();
}
