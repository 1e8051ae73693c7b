/*
 * Loads the provisioning bundle through ProvisionManager on whichever thread runs it, using the
 * migration owner's context.
 */
package com.ValvoZa.ZainPass.Util;

import com.ValvoZa.ZainPass.Update.ProvisionManager;

final class BundleLoadTask implements Runnable
{
	final DataMigration owner;

	BundleLoadTask(DataMigration owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		ProvisionManager.getInstance(owner.context).loadFromBundle();
	}

}
