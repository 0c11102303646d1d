/**
 * Tuning values of the game. Values prefixed f are fixed point with 14 fraction bits
 * (Global.fOne = 16384) per tick; the others are pixels of the virtual viewport. The speeds are
 * plain static ints so that scaleSpeed can scale them.
 */
class Script
{
	// Unit path speeds, stored in a unit when it is activated
	static int Batiskaf_fSpeed = 16384;
	static int Dassboat_fSpeed = 24576;
	static int Ship_fSpeed = 12288;
	static int MortarTank_fSpeed = 16384;
	static int RocketTank_fSpeed = 16384;
	static int Mech_fSpeed = 12288;
	static int Messer_fSpeed = 49152;
	static int SweepForward_fSpeed = 49152;
	static int Biplane_fSpeed = 40960;
	static int BiplaneKam_fSpeed = 57344;
	static int TwinBoom_fSpeed = 32768;
	static int GreenAlien_fSpeed = 32768;
	static int RedAlien_fSpeed = 32768;
	static int QuadMine_fSpeed = 16384;
	static int TriMine_fSpeed = 16384;
	static int Dirigible_fSpeed = 12288;
	static int Truck_fSpeed = 24576;
	static int Train_fSpeed = 24576;

	// Bullet speeds
	static int Batiskaf_fBulletSpeed = 49152;
	static int Dassboat_fBulletSpeed = 65536;
	static int Ship_fBulletSpeed = 65536;
	static int MortarTank_fBulletSpeed = 49152;
	static int RocketTank_fBulletSpeed = 65536;
	static int Mech_fBulletSpeed = 65536;
	static int Messer_fBulletSpeed = 98304;
	static int SweepForward_fBulletSpeed = 98304;
	static int TwinBoom_fBulletSpeed = 98304;
	static int GreenAlien_fBulletSpeed = 81920;
	static int RedAlien_fBulletSpeed = 81920;
	static int TurretCar_fBulletSpeed = 65536;
	static int RocketDefense_fBulletSpeed = 65536;
	static int VulcanDefense_fBulletSpeed = 81920;
	static int MortarDefense_fBulletSpeed = 49152;
	static int SunkenDefense_fBulletSpeed = 49152;
	static int Bombing_fSunkenDefenseBulletSpeed = 49152;
	static int Bomber_fBombSpeed = 49152;
	static int Paratrooper_fBomberBulletSpeed = 131072;
	static int Cyclop_fGunAttack1BulletSpeed = 49152;
	static int Cyclop_fGunAttack2BulletSpeed = 65536;

	// Camera: Camera_PosZ is the camera height above the ground (z 0) for the perspective of
	// raised shapes and tunnel sides, above every z the maps use
	static int Camera_fDefSpeed = 24576;
	static int Camera_fMaxSpeed = 49152;
	static int Camera_PosZ = 400;

	// Cut scenes and the bomber
	static int Bomber_fCutSceneSpeed = 32768;
	static int Bomber_fFallSpeed = 16384;
	static int Bomber_fCameraChaseSpeed = 49152;
	static int Bombing_fBomberCutSceneSpeed = 32768;
	static int Paratrooper_fBomberCutSceneSpeed = 32768;
	static int Bombing_fCrosshairSpeed = 65536;
	// In angle steps (64 to a turn) per pointer move
	static int Paratrooper_fPointerTurnSpeed = 8192;

	// Portal and tunnel effects
	static int Portal_fMinMeteorSpeed = 32768;
	static int Portal_fMaxMeteorSpeed = 98304;
	static int Portal_fEnergyLineSpeed = 131072;
	static int Laser_fSpeed = 16384;

	// Bonuses
	static int fBonusPathSpeed = 32768;
	static int fBonusFloatSpeed = 8192;

	// Hero
	static int Hero_fControlSpeed = 65536;
	static int Hero_MaxObstacleLeap = 24;
	static int Hero_MaxIntrusionIntoObstacle = 4;

	// Shadows of air units
	static int ShadowOffsetX = 24;
	static int ShadowOffsetY = 24;

	// Touch: margin around the HUD buttons, size and gap of the social buttons
	static int LMR_SwitchOffset = 8;
	static int VTF_wh = 32;
	static int VTF_step = 8;

	/**
	 * The bomber's attack scripts, played on every loop of AM.BomberAct1Attack / BomberAct2Attack
	 * (times 0..199), sorted by time. Types 0..5 fire that turret: type, time, fVelX, fVelY. Types
	 * 6/7 open/close the bomb doors and 8/9 drop a bomb at marker 1/2: type, time.
	 */
	static final int[] Bomber_Act1AttackActions = {
		0, 20, -24576, -65536,
		1, 20, 24576, -65536,
		6, 40,
		8, 60,
		9, 75,
		7, 95,
		2, 110, 0, -81920,
		3, 110, 0, -81920,
		4, 150, -40960, -65536,
		5, 150, 40960, -65536,
	};
	static final int[] Bomber_Act2AttackActions = {
		0, 10, -32768, -65536,
		1, 10, 32768, -65536,
		2, 30, 0, -81920,
		3, 30, 0, -81920,
		6, 50,
		8, 70,
		9, 80,
		8, 100,
		9, 110,
		7, 130,
		4, 150, -49152, -65536,
		5, 150, 49152, -65536,
		0, 170, -16384, -81920,
		1, 170, 16384, -81920,
	};

	/**
	 * Multiplies every speed in pixels per tick by factor: the speeds above (not the aiming turn
	 * rate, an angle) and the turret shot velocities of the attack scripts. Map.Init calls it with
	 * the rounded screen scale when the virtual viewport is painted scaled up.
	 */
	static void scaleSpeed(int factor)
	{
		Batiskaf_fSpeed *= factor;
		Dassboat_fSpeed *= factor;
		Ship_fSpeed *= factor;
		MortarTank_fSpeed *= factor;
		RocketTank_fSpeed *= factor;
		Mech_fSpeed *= factor;
		Messer_fSpeed *= factor;
		SweepForward_fSpeed *= factor;
		Biplane_fSpeed *= factor;
		BiplaneKam_fSpeed *= factor;
		TwinBoom_fSpeed *= factor;
		GreenAlien_fSpeed *= factor;
		RedAlien_fSpeed *= factor;
		QuadMine_fSpeed *= factor;
		TriMine_fSpeed *= factor;
		Dirigible_fSpeed *= factor;
		Truck_fSpeed *= factor;
		Train_fSpeed *= factor;

		Batiskaf_fBulletSpeed *= factor;
		Dassboat_fBulletSpeed *= factor;
		Ship_fBulletSpeed *= factor;
		MortarTank_fBulletSpeed *= factor;
		RocketTank_fBulletSpeed *= factor;
		Mech_fBulletSpeed *= factor;
		Messer_fBulletSpeed *= factor;
		SweepForward_fBulletSpeed *= factor;
		TwinBoom_fBulletSpeed *= factor;
		GreenAlien_fBulletSpeed *= factor;
		RedAlien_fBulletSpeed *= factor;
		TurretCar_fBulletSpeed *= factor;
		RocketDefense_fBulletSpeed *= factor;
		VulcanDefense_fBulletSpeed *= factor;
		MortarDefense_fBulletSpeed *= factor;
		SunkenDefense_fBulletSpeed *= factor;
		Bombing_fSunkenDefenseBulletSpeed *= factor;
		Bomber_fBombSpeed *= factor;
		Paratrooper_fBomberBulletSpeed *= factor;
		Cyclop_fGunAttack1BulletSpeed *= factor;
		Cyclop_fGunAttack2BulletSpeed *= factor;

		Camera_fDefSpeed *= factor;
		Camera_fMaxSpeed *= factor;
		Bomber_fCutSceneSpeed *= factor;
		Bomber_fFallSpeed *= factor;
		Bomber_fCameraChaseSpeed *= factor;
		Bombing_fBomberCutSceneSpeed *= factor;
		Paratrooper_fBomberCutSceneSpeed *= factor;
		Bombing_fCrosshairSpeed *= factor;
		Portal_fMinMeteorSpeed *= factor;
		Portal_fMaxMeteorSpeed *= factor;
		Portal_fEnergyLineSpeed *= factor;
		Laser_fSpeed *= factor;
		fBonusPathSpeed *= factor;
		fBonusFloatSpeed *= factor;
		Hero_fControlSpeed *= factor;

		for (int[] Actions : new int[][] { Bomber_Act1AttackActions, Bomber_Act2AttackActions })
		{
			for (int i = 0; i < Actions.length; i += Actions[i] <= 5 ? 4 : 2)
			{
				if (Actions[i] <= 5)
				{
					Actions[i + 2] *= factor;
					Actions[i + 3] *= factor;
				}
			}
		}
	}
}
