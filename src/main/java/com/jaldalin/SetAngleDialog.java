/*
 * Angle dialog opened by the set button; confirming writes its angle to selected cells and frees
 * the owner slot.
 */
package com.jaldalin;

final class SetAngleDialog extends AngleDialog
{
	private MainTabbedPane owner;

	SetAngleDialog(MainTabbedPane owner,App app,String text)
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
