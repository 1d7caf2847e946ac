package com.melririx.rogue;

import android.app.Activity;
import android.os.Bundle;

public class RogueSkillzStartGameActivity extends Activity 
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Passthrough: notify the Skillz interface that a game is starting, then finish immediately
		RogueActivity.Log_d("[RogueSkillzStartGameActivity]");
		// Both the holder and its referenced interface may be null. The activity has no UI and
		// always finishes at once.
		if (RogueActivity.s_pSkillz != null)
		{
			RogueSkillzInterface pSkillz = RogueActivity.s_pSkillz.get();
			if (pSkillz != null)
				pSkillz.OnStartGame();
		}
		RogueActivity.Log_d("[RogueSkillzStartGameActivity] finish");
		finish();
	}

}
