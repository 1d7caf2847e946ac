package com.melririx.rogue;

// Passes the tournament SDK's calls on to the engine through the activity it was made for.
public class RogueSkillzInterface
{
	RogueActivity m_Activity;

	public RogueSkillzInterface(RogueActivity pActivity)
	{
		m_Activity = pActivity;
	}

	public void OnStartGame()
	{
		RogueActivity.Log_d("[RogueSkillzInterface] OnStartGame");
		m_Activity.OtherEvent("OnSkillzStartGame");
	}
}
