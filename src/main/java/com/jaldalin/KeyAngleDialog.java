/*
 * Angle dialog opened by typing a digit or minus; confirming writes its angle to selected map
 * cells.
 */
package com.jaldalin;

final class KeyAngleDialog extends AngleDialog
{
	private MainTabbedPane owner;

	KeyAngleDialog(MainTabbedPane owner,App app,String text)
	{
		super(app,text);
		this.owner = owner;
	}

	@Override
	final void onConfirm()
	{
		app.canvas.setValueForSelection(getAngle());
		owner.angleDialog = null;
	}

	@Override
	final void onCancel()
	{
		owner.angleDialog = null;
	}
}
