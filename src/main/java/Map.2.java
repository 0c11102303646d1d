import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

	/**
	 * Holds all map state in static fields. Records are runs of int slots laid out by the offset
	 * and Size constants below.
	 */
	class
Map	
	{
	static Image [] Pics_Image;
	
	
	/**
	 * The values skip 36 and 37 and also 49 to 51. A new message needs a number that no other
	 * constant here uses.
	 */
	static final	int	SpeechMessage_None						= 0;
	static final	int	SpeechMessage_RedAliensEncounter1		= 1;
	static final	int	SpeechMessage_RedAliensEncounter2		= 2;
	static final	int	SpeechMessage_RedAliensEncounter3		= 3;
	static final	int	SpeechMessage_RedAliensEncounter4		= 4;
	static final	int	SpeechMessage_RedAliensEncounter5		= 5;
	static final	int	SpeechMessage_RedAliensEncounter6		= 6;
	static final	int	SpeechMessage_RedAliensEncounter7		= 7;
	static final	int	SpeechMessage_RedAliensEncounter8		= 8;
	static final	int	SpeechMessage_VillainGreet1				= 9;
	static final	int	SpeechMessage_VillainGreet2				= 10;
	static final	int	SpeechMessage_VillainGreet3				= 11;
	static final	int	SpeechMessage_TankerTutorial1			= 12;
	static final	int	SpeechMessage_TankerTutorial2			= 13;
	static final	int	SpeechMessage_TankerTutorial3			= 14;
	static final	int	SpeechMessage_TankerTutorial4			= 15;
	static final	int	SpeechMessage_VillainWarnTunnel			= 16;
	static final	int	SpeechMessage_VillainTanker1			= 17;
	static final	int	SpeechMessage_VillainTanker2			= 18;
	static final	int	SpeechMessage_VillainTanker3			= 19;
	static final	int	SpeechMessage_VillainSpider1			= 20;
	static final	int	SpeechMessage_VillainSpider2			= 21;
	static final	int	SpeechMessage_VillainSpider3			= 22;
	static final	int	SpeechMessage_VillainBombing1			= 23;
	static final	int	SpeechMessage_VillainBombing2			= 24;
	static final	int	SpeechMessage_VillainBombing3			= 25;
	static final	int	SpeechMessage_BombingTutorial1			= 26;
	static final	int	SpeechMessage_BombingTutorial2			= 27;
	static final	int	SpeechMessage_BombingTutorial3			= 28;
	static final	int	SpeechMessage_BombingTutorial4			= 29;
	static final	int	SpeechMessage_BombingTutorial5			= 30;
	static final	int	SpeechMessage_VillainParatrooper1		= 31;
	static final	int	SpeechMessage_VillainParatrooper2		= 32;
	static final	int	SpeechMessage_TestBomber1				= 33;
	static final	int	SpeechMessage_TestBomber2				= 34;
	static final	int	SpeechMessage_TestBomber3				= 35;
	static final	int	SpeechMessage_BomberDamaged3			= 38;
	static final	int	SpeechMessage_VillainMines				= 39;
	static final	int	SpeechMessage_VillainDefenses			= 40;
	static final	int	SpeechMessage_VillainPlan1				= 41;
	static final	int	SpeechMessage_VillainPlan2				= 42;
	static final	int	SpeechMessage_VillainPlan3				= 43;
	static final	int	SpeechMessage_VillainPlan4				= 44;
	static final	int	SpeechMessage_VillainPlan5				= 45;
	static final	int	SpeechMessage_VillainPlan6				= 46;
	static final	int	SpeechMessage_CyclopDead1				= 47;
	static final	int	SpeechMessage_CyclopDead2				= 48;
	static final	int	SpeechMessage_HeroReturn1				= 52;
	static final	int	SpeechMessage_HeroReturn2				= 53;
	static final	int	SpeechMessage_HeroReturn3				= 54;
	
	static int	TopSpeechLineIndex;
	
	
	/**
	 * -1 marks no state and 0 is normal play. Scripted states start at 3, and 1 and 2 are not
	 * assigned here.
	 */
	static final	int	State_None										= -1;
	
	static final	int	State_Normal									= 0;
	static final	int	State_RedAliensEncounter_MigsEnter				= 3;
	static final	int	State_RedAliensEncounter_MigsPatrol				= 4;
	static final	int	State_RedAliensEncounter_RedAliensStreak		= 5;
	static final	int	State_RedAliensEncounter_MigsAlert				= 6;
	static final	int	State_RedAliensEncounter_MigsChase				= 7;
	static final	int	State_RedAliensEncounter_ZoneStart				= 8;
	static final	int	State_RedAliensEncounter_ZoneCycle				= 9;
	static final	int	State_RedAliensEncounter_ZoneEnd				= 10;
	static final	int	State_RedAliensEncounter_RedAlien1Attack		= 11;
	static final	int	State_RedAliensEncounter_MigAlone				= 12;
	static final	int	State_VillainGreet_MigEnter						= 13;
	static final	int	State_MigEnterSpeech							= 14;
	static final	int	State_TankerTutorial_Start						= 15;
	static final	int	State_TankerTutorial_Idle1						= 16;
	static final	int	State_TankerTutorial_Connect					= 17;
	static final	int	State_TankerTutorial_Refuel						= 18;
	static final	int	State_TankerTutorial_Disconnect					= 19;
	static final	int	State_TankerTutorial_Idle2						= 20;
	static final	int	State_VillainWarnTunnel_PortalStart				= 21;
	static final	int	State_VillainWarnTunnel_Portal					= 22;
	static final	int	State_PortalEnd									= 23;
	static final	int	State_VillainTanker_MigEnter					= 24;
	static final	int	State_VillainSpider_MigEnter					= 25;
	static final	int	State_VillainBombing_MigEnter					= 26;
	static final	int	State_VillainBombing_Speech						= 27;
	static final	int	State_VillainBombing_BomberEnter				= 28;
	static final	int	State_VillainBombing_BomberCaptureMig			= 29;
	static final	int	State_VillainBombing_BomberLeave				= 30;
	static final	int	State_VillainBombing_BomberOut					= 31;
	static final	int	State_VillainBombing_BomberShadowEnter			= 32;
	static final	int	State_BombingTutorial_TankEnter					= 33;
	static final	int	State_BombingTutorial_Hints						= 34;
	static final	int	State_BombingTutorial_Aim						= 35;
	static final	int	State_BombingTutorial_DropBombHint				= 36;
	static final	int	State_BombingTutorial_DropBomb					= 37;
	static final	int	State_BombingTutorial_TankDeath					= 38;
	static final	int	State_BombingTutorial_GoalHint					= 39;
	static final	int	State_VillainParatrooper_BomberEnter			= 40;
	static final	int	State_VillainParatrooper_Speech					= 41;
	static final	int	State_TestBomber_StartDelay						= 42;
	static final	int	State_TestBomber_BomberReleaseMig				= 43;
	static final	int	State_TestBomber_Speech							= 44;
	static final	int	State_BomberDamaged_Start						= 45;
	static final	int	State_BomberDamaged_Speech						= 46;
	static final	int	State_BomberDamaged_BomberLeave					= 47;
	static final	int	State_BomberDamaged_MigLeave					= 48;
	static final	int	State_VillainMines_BomberEnter					= 49;
	static final	int	State_VillainDefenses_BomberEnter				= 50;
	static final	int	State_VillainPlan_BomberEnter					= 51;
	static final	int	State_BomberEncounter_Speech					= 52;
	static final	int	State_BomberEncounter_BomberLeave				= 53;
	static final	int	State_CyclopDead_BomberEnter					= 54;
	static final	int	State_CyclopDead_Speech1						= 55;
	static final	int	State_CyclopDead_BomberLeave					= 56;
	static final	int	State_CyclopDead_PortalStart					= 57;
	static final	int	State_CyclopDead_Speech2						= 58;
	static final	int	State_BomberClash_Portal1End					= 59;
	static final	int	State_BomberClash_Delay							= 60;
	static final	int	State_BomberClash_Speech1						= 61;
	static final	int	State_BomberClash_Portal2Start					= 62;
	static final	int	State_BomberClash_BomberEnter					= 63;
	static final	int	State_BomberClash_Speech2						= 64;
	static final	int	State_HeroReturn_StartDelay						= 65;
	static final	int	State_HeroReturn_Speech							= 66;
	static int	State;
	static int	StateStartTime;
	
	static final	int	TestBomber_StartDelay	= 50;
	
	
	/**
	 * Offsets start at 1 because slot 0 of a thing record is Thing_Type.
	 */
	static final	int	SunkenDefense_State			= 1;
	static final	int	SunkenDefense_StateStartTime= 2;
	
	static final	int	SunkenDefense_StatPosX			= 3;
	static final	int	SunkenDefense_StatPosY			= 4;
	
	static final	int	SunkenDefense_PerspectiveBiasOffset	= 5;
	static final	int	SunkenDefense_Health				= 6;
	static final	int	SunkenDefense_ScrapsHeadIndex		= 7;
	static final	int	SunkenDefense_BonusType				= 8;
	
	static final	int	SunkenDefenseSize	= 9;
	
	
	static final	int	SunkenDefenseState_Dormant			= 0;
	static final	int	SunkenDefenseState_OpenDoors		= 1;
	static final	int	SunkenDefenseState_Attack			= 2;
	static final	int	SunkenDefenseState_Delay			= 3;
	static final	int	SunkenDefenseState_BombingAttack	= 4;
	static final	int	SunkenDefenseState_Dead 			= 5;
	
	static final	int	SweepForward_Roll		= 13;
	/**
	 * The two boxes take four slots each, 14 to 17 and 18 to 21, which is why SweepForwardSize is
	 * 22.
	 */
	static final	int	SweepForward_CollBox1	= 14;
	static final	int	SweepForward_CollBox2	= 18;
	
	static final	int	SweepForwardMaxRoll		= 3;
	
	static final	int	SweepForwardSize		= 22;
	
	static final	int	TankCar_TankGunPosX			= 8;
	static final	int	TankCar_TankGunPosY			= 9;
	static final	int	TankCar_TankHealth			= 3;
	/**
	 * The box takes slots 4 to 7, ending just before TankCar_TankGunPosX at 8.
	 */
	static final	int	TankCar_TankCollBox			= 4;
	static final	int	TankCar_ScrapsHeadIndex		= 10;
	
	/**
	 * 7*1+4 = 11, one past TankCar_ScrapsHeadIndex (10).
	 */
	static final	int	TankCarSize	= 7*1+4;
	
	static final	int	TriMine_CollBox	= 13;
	
	static final	int	TriMineSize	= 17;
	
	static final	int	Truck_DirIndex	= 13;
	static final	int	Truck_CollBox	= 14;
	/**
	 * 5*4+2 = 22 is the last slot of a truck record. Slots 14 to 21 sit between Truck_CollBox and
	 * this one.
	 */
	static final	int	Truck_MoveTime	= 5*4+2;
	
	/**
	 * One past Truck_MoveTime: 22+1 = 23, the same value UnitSizeMap holds for UnitType_Truck.
	 */
	static final	int	TruckSize	= (5*4+2)+1;
	
	static int	TunnelLeftSide1Start;
	static int	TunnelLeftSide2Start;
	static int	TunnelLeftSide3Start;
	static int	TunnelRightSide1Start;
	static int	TunnelRightSide2Start;
	static int	TunnelRightSide3Start;
	
	static final	int	TunnelSideRowsMode_HandleLeftSideObstacleRects	= 0;
	static final	int	TunnelSideRowsMode_HandleRightSideObstacleRects	= 1;
	/**
	 * A paint mode for side n is 2n on the left and 2n+1 on the right, e.g. side 3 is 6 and 7. The
	 * two Handle modes take 0 and 1.
	 */
	static final	int	TunnelSideRowsMode_PaintLeftSide1				= 2;
	static final	int	TunnelSideRowsMode_PaintRightSide1				= 3;
	static final	int	TunnelSideRowsMode_PaintLeftSide2				= 4;
	static final	int	TunnelSideRowsMode_PaintRightSide2				= 5;
	static final	int	TunnelSideRowsMode_PaintLeftSide3				= 6;
	static final	int	TunnelSideRowsMode_PaintRightSide3				= 7;
	
	
	static final	int	TunnelMeteor_PosX	= 0*2+0;
	static final	int	TunnelMeteor_fPosY	= 1;
	
	static final	int	TunnelMeteorSize	= 2;
	
	static final	int	TurretCar_Turret1PosX		= 3;
	static final	int	TurretCar_Turret1PosY		= 4;
	static final	int	TurretCar_Turret1Health		= 5;
	static final	int	TurretCar_Turret2PosX		= 6;
	static final	int	TurretCar_Turret2PosY		= 7;
	static final	int	TurretCar_Turret2Health		= 8;
	static final	int	TurretCar_ScrapsHeadIndex	= 9;
	
	/**
	 * One past TurretCar_ScrapsHeadIndex (9).
	 */
	static final	int	TurretCarSize	= 10;
	
	static final	int	TwinBoom_Roll		= 13;
	/**
	 * Four slots per box, 14 to 17 and 18 to 21, giving TwinBoomSize 22.
	 */
	static final	int	TwinBoom_CollBox1	= 14;
	static final	int	TwinBoom_CollBox2	= 18;
	
	static final	int	TwinBoomMaxRoll		= 3;
	
	static final	int	TwinBoomSize		= 22;
	
	static final	int	ZoneBandType_1	= 0;
	static final	int	ZoneBandType_2	= 1;
	
	
	/**
	 * Every unit record starts with these 13 common slots, and type-specific fields begin at
	 * offset 13, as SweepForward_Roll, TriMine_CollBox and Truck_DirIndex show.
	 * Unit_ScrapsHeadIndex (12) is the last common slot, hence 12+1.
	 */
	static final	int	UnitSize			= 12+1;
	
	static final	int	Unit_Type				= 0;
	static final	int	Unit_EventTime			= 1;
	static final	int	Unit_IsStatic			= 2;
	static final	int	Unit_PathOffset			= 3;
	static final	int	Unit_fDisp				= 4;
	static final	int	Unit_fSpeed				= 5;
	static final	int	Unit_PathMarkerOffset	= 6;
	static final	int	Unit_PosX				= 7;
	static final	int	Unit_PosY				= 8;
	static final	int	Unit_InitialHealth		= 9;
	static final	int	Unit_Health				= 10;
	static final	int	Unit_BonusType			= 11;
	static final	int	Unit_ScrapsHeadIndex	= 12;
	
	static final	int	UnitType_Batiskaf		= 0;
	static final	int	UnitType_Dassboat		= 1;
	static final	int	UnitType_Ship			= 2;
	static final	int	UnitType_MortarTank		= 3;
	static final	int	UnitType_RocketTank		= 4;
	static final	int	UnitType_Mech			= 5;
	static final	int	UnitType_Messer			= 6;
	static final	int	UnitType_SweepForward	= 7;
	static final	int	UnitType_Biplane		= 8;
	static final	int	UnitType_BiplaneKam		= 9;
	static final	int	UnitType_TwinBoom		= 10;
	static final	int	UnitType_GreenAlien		= 11;
	static final	int	UnitType_RedAlien		= 12;
	static final	int	UnitType_QuadMine		= 13;
	static final	int	UnitType_TriMine		= 14;
	static final	int	UnitType_Dirigible		= 15;
	static final	int	UnitType_Truck			= 16;
	
	
	static final	int	ThingSize	= 1;
	
	static final	int	Thing_Type	= 0;
	
	static final	int	ThingType_RocketDefense		= 0;
	static final	int	ThingType_VulcanDefense		= 1;
	static final	int	ThingType_MortarDefense		= 2;
	static final	int	ThingType_SunkenDefense		= 3;
	static final	int	ThingType_Laser				= 4;
	static final	int	ThingType_Radar				= 5;
	static final	int	ThingType_WinterBuilding1	= 6;
	static final	int	ThingType_WinterBuilding2	= 7;
	static final	int	ThingType_WinterBuilding3	= 8;
	static final	int	ThingType_DesertBuilding1	= 9;
	static final	int	ThingType_DesertBuilding2	= 10;
	static final	int	ThingType_DesertBuilding3	= 11;
	static final	int	ThingType_TechBuilding1		= 12;
	static final	int	ThingType_TechBuilding2		= 13;
	static final	int	ThingType_TechBuilding3		= 14;
	
	
	static final	int	Train_End				= 0;
	static final	int	Train_ActivateTime		= 1;
	static final	int	Train_PathOffset		= 2;
	static final	int	Train_fDisp				= 3;
	static final	int	Train_fSpeed			= 4;
	static final	int	Train_PathMarkerOffset	= 5;
	static final	int	Train_DirIndex			= 6;
	/**
	 * The train header holds offsets 0 to 6, and car data starts at offset 7.
	 */
	static final	int	Train_Cars				= 7;
	
	
	static final	int	VulcanDefenseState_Dormant	= 0;
	static final	int	VulcanDefenseState_Emerge	= 1;
	static final	int	VulcanDefenseState_Aim		= 2;
	static final	int	VulcanDefenseState_Attack	= 3;
	static final	int	VulcanDefenseState_Dead		= 4;
	
	/**
	 * As with sunken defenses, slot 0 is left for Thing_Type.
	 */
	static final	int	VulcanDefense_State					= 1;
	static final	int	VulcanDefense_StateStartTime			= 2;
	
	static final	int	VulcanDefense_StatPosX				= 3;
	static final	int	VulcanDefense_StatPosY				= 4;
	
	static final	int	VulcanDefense_GunDir					= 6;
	static final	int	VulcanDefense_Health					= 7;
	/**
	 * Slots 8 to 15 lie between this offset and VulcanDefense_ScrapsHeadIndex at 16.
	 */
	static final	int	VulcanDefense_CollBox					= 8;
	
	
	static final	int	VulcanDefense_PerspectiveBiasOffset	= 5;
	static final	int	VulcanDefense_ScrapsHeadIndex		= 16;
	static final	int	VulcanDefense_BonusType				= 17;
	
	/**
	 * BonusType at 17 is the last slot, so the record holds 18 ints.
	 */
	static final	int	VulcanDefenseSize	= 17+1;
	
	
	
	static final			int [] 							Data						= new int [ 16557 ];
	
	static					int								Time;
	
	static					int								Units1Start;
	static					int								Units2Start;
	static					int								Units3Start;
	static					int								UnitsEnd;
	static					int								Things1Start;
	static					int								Things2Start;
	static					int								ThingsEnd;
	
	
	/**
	 * Starting at Integer.MIN_VALUE keeps this apart from 0 and from any ordinary distance.
	 */
	static					int								ZoneBandDist				= Integer.MIN_VALUE;
	
	static					int								TunnelStart;
	static					int								TunnelEnd;
	static					int								TunnelMeteorsStart;
	static					int								TunnelBackgroundPosZ;
	
	
	static					int								TowerShownLightIndex;
	
	
	
	static					int								UltimateBlastStartTime;
	
	
	static					int								TrainsStart;
	static					int								TrainsEnd;
	
	
	static					int								ZoneState;
	
	
	static					int								TankerHoseState;
	static					int								TankerHoseStateStartTime;
	static					int								TankerTailState;
	static					int								TankerTailStateStartTime;
	static					int								TankerWingState;
	static					int								TankerWingStateStartTime;
	
	static	final			int								TankerHoseState_Packed		= 0;
	static	final			int								TankerHoseState_Unpack		= 1;
	static	final			int								TankerHoseState_Shake		= 2;
	static	final			int								TankerHoseState_Pack		= 3;
	
	static	final			int								TankerTailState_None		= 0;
	static	final			int								TankerTailState_Enter		= 1;
	static	final			int								TankerTailState_Shake		= 2;
	static	final			int								TankerTailState_Leave		= 3;
	
	static	final			int								TankerWingState_None		= 0;
	static	final			int								TankerWingState_Active		= 1;
	
	
	static	final			byte []							PoorSides					= new byte [ 4 ];
	
	
	
	
	static	final			byte []							UnusedTypes					= new byte [ 2 ];
	
	
	
	/**
	 * Sixteen (x, y) points on a quarter circle of radius 16384. They step 90/16 = 5.625 degrees
	 * from (16305, 1606) up to (0, 16384), and the eighth pair, (11585, 11585), is the 45 degree
	 * point.
	 */
	static	final			int [] 							fSecVerts					= { 16305, 1606, 16069, 3196, 15679, 4756, 15137, 6270, 14449, 7723, 13623, 9102, 12665, 10394, 11585, 11585, 10394, 12665, 9102, 13623, 7723, 14449, 6270, 15137, 4756, 15679, 3196, 16069, 1606, 16305, 0, 16384 };
	/**
	 * Sixteen (x, y) pairs, each of length 16384, running from (16384, 0) through (0, 16384),
	 * (-16384, 0) and (0, -16384). For example, (11585, 11585) is the 45 degree entry, since 11585
	 * is about 16384 times 0.7071.
	 */
	static	final			int [] 							fDirs16						= { 16384, 0, 14533, 7565, 11585, 11585, 4927, 15626, 0, 16384, -7565, 14533, -11585, 11585, -15626, 4927, -16384, 0, -14533, -7565, -11585, -11585, -4927, -15626, 0, -16384, 7565, -14533, 11585, -11585, 15626, -4927 };
	/**
	 * The same scale as fDirs16, but only eight directions, evenly 45 degrees apart and in the
	 * same rotation order.
	 */
	static	final			int [] 							fDirs8						= { 16384, 0, 11585, 11585, 0, 16384, -11585, 11585, -16384, 0, -11585, -11585, 0, -16384, 11585, -11585 };
	/**
	 * Record length in int slots for each unit type, indexed by the UnitType value, so it needs 17
	 * entries in UnitType order. Entries must agree with the Size constants: SweepForward (7) and
	 * TwinBoom (10) are 22, TriMine (14) is 17 and Truck (16) is 23.
	 */
	static	final			byte [] 						UnitSizeMap					= { 22, 22, 22, 22, 22, 17, 22, 22, 22, 22, 22, 18, 17, 21, 17, 18, 23 };
	
	
	/**
	 * Parallel arrays sharing one scrap index from 0 to 149. Scraps_Next is a short, so any index
	 * stored in it must stay below 32768, which 150 entries satisfy.
	 */
	static	final			short [] 							Scraps_Next					= new short [ 150 ];
	
	
	static	final			byte []								Scraps_Type					= new byte [ 150 ];
	static	final			int []								Scraps_ShowTime				= new int [ 150 ];
	static	final			short []							Scraps_RelPosX				= new short [ 150 ];
	static	final			short []							Scraps_RelPosY				= new short [ 150 ];
	
	
	static					int									DebrisPosX					= Integer.MIN_VALUE;
	
	
	static					int									NewBulletIndex				= -1;
	
	
	/**
	 * Parallel arrays in which index i describes the same bullet in every array, with room for
	 * 100.
	 */
	static	final			byte [] 							Bullets_Type				= new byte [ 100 ];
	static	final			byte [] 							Bullets_Party				= new byte [ 100 ];
	static	final			int [] 								Bullets_CreateTime			= new int [ 100 ];
	static	final			short [] 							Bullets_Damage				= new short [ 100 ];
	static	final			byte [] 							Bullets_Special				= new byte [ 100 ];
	static	final			int [] 								Bullets_fPosX				= new int [ 100 ];
	static	final			int [] 								Bullets_fPosY				= new int [ 100 ];
	static	final			int [] 								Bullets_fVelX				= new int [ 100 ];
	static	final			int [] 								Bullets_fVelY				= new int [ 100 ];
	
	
	static					int									NumBullets					= -1;
	
	
	
	static					boolean								HasMask						= false;
	
	
	/**
	 * Band indices from 0 to 49 are shared across these three arrays. Both Next arrays and
	 * RectsHead are short.
	 */
	static	final			short [] 							MaskBands_Next				= new short [ 50 ];
	static	final			int [] 								MaskBands_MinX				= new int [ 50 ];
	static	final			short [] 							MaskBands_RectsHead			= new short [ 50 ];
	
	
	/**
	 * Rect indices from 0 to 99 are shared across these three arrays.
	 */
	static	final			short [] 							MaskRects_Next				= new short [ 100 ];
	static	final			int [] 								MaskRects_MinY				= new int [ 100 ];
	static	final			int [] 								MaskRects_MaxY				= new int [ 100 ];

	
	static					int									LoadPicIndex				= Integer.MIN_VALUE;
	
	
	/**
	 * Record length in int slots for each thing type, indexed by the ThingType value, so it needs
	 * 15 entries in ThingType order. VulcanDefense (1) is 18 and SunkenDefense (3) is 9, matching
	 * VulcanDefenseSize and SunkenDefenseSize, so change each pair together.
	 */
	static	final			byte [] 							ThingSizeMap				= { 18, 18, 17, 9, 15, 4, 11, 11, 11, 11, 11, 11, 11, 11, 11 };
	
	
	
	static	final			byte [] 							Bonuses_Type				= new byte [ 250 ];
	static	final			byte [] 							Bonuses_Behavior			= new byte [ 250 ];
	static	final			byte [] 							Bonuses_State				= new byte [ 250 ];
	static	final			int [] 								Bonuses_PosX				= new int [ 250 ];
	static	final			int [] 								Bonuses_PosY				= new int [ 250 ];
	static	final			int [] 								Bonuses_CreateTime			= new int [ 250 ];
	/**
	 * char is unsigned 16-bit, so a path offset stored here must lie in 0 to 65535, and a larger
	 * value wraps.
	 */
	static	final			char [] 							Bonuses_PathOffset			= new char [ 250 ];
	static	final			int [] 								Bonuses_fDisp				= new int [ 250 ];
	static	final			int [] 								Bonuses_fSpeed				= new int [ 250 ];
	/**
	 * Same 0 to 65535 range as Bonuses_PathOffset.
	 */
	static	final			char [] 							Bonuses_PathMarkerOffset	= new char [ 250 ];
	static	final			short [] 							Bonuses_RelPosX				= new short [ 250 ];
	static	final			int [] 								Bonuses_fRelPosY			= new int [ 250 ];
	
	
	static	final			byte [] 							Holes_Type					= new byte [ 2 ];
	static	final			short [] 							Holes_PosX					= new short [ 2 ];
	static	final			short [] 							Holes_PosY					= new short [ 2 ];
	static	final			byte [] 							Holes_Rot					= new byte [ 2 ];
	
	
	static	final			byte [] 							Slits_Type					= new byte [ 6 ];
	static	final			byte [] 							Slits_Side					= new byte [ 6 ];
	static	final			short [] 							Slits_Pos					= new short [ 6 ];
	static	final			boolean [] 							Slits_Mirror				= new boolean [ 6 ];
	static	final			byte [] 							Slits_NumShownParts			= new byte [ 6 ];
	
	
	static	final			byte [] 							Meteors_Layer				= new byte [ 200 ];
	static	final			short [] 							Meteors_PosX				= new short [ 200 ];
	static	final			int [] 								Meteors_fPosY				= new int [ 200 ];
	static	final			int [] 								Meteors_fSpeed				= new int [ 200 ];
	
	
	
	static	final			byte [] 							ZoneBands_Type				= new byte [ 10 ];
	static	final			int [] 								ZoneBands_fPosY				= new int [ 10 ];
	
	
	static					boolean								UseMask						= true;
	
	
	static					int									_PerspectiveBiasOffset;
	static					boolean								_HeroIsOverObstacle;
	
	
	static					int									_ObstacleRectsMode;
	
	
	static					int									_MoveType;
	static					int									_MoveX;
	
	
	static					Graphics							ViewportGraphics;
	static					Image								ViewportImage;
	
	
	static					int									VisMinX;
	static					int									VisMinY;
	static					int									VisMaxX;
	static					int									VisMaxY;
	
	
	static					int									ViewportRelMinX;
	static					int									ViewportRelMinY;
	static					int									ViewportRelMaxX;
	static					int									ViewportRelMaxY;
	
	
	static					int									fCamDisp;
	static					int									fCamSpeed;
	static					int									fCamAccelEndSpeed;
	static					int									fCamAccel;
	
	
	static					int									fDragStartPointerRelPosX;
	static					int									fDragStartPointerRelPosY;
	static					int									fPointerRelPosX;
	static					int									fPointerRelPosY;
	
	
	static					int									fZonePosY;
	
	
	static					int									fDriftRelPosX;
	static					int									fDriftRelPosY;
	static					int									fDriftTargetRelPosX;
	static					int									fDriftTargetRelPosY;
	static					int									fDriftSpeed;
	static					int									fDriftVelX;
	static					int									fDriftVelY;
	
	
	static					int									fMaxFuelAmount;
	static					int									fCurFuelAmount;
	static					int									fDefuelSpeed;
	static					int									fRefuelSpeed;
	static					int									fBoostAmount;
	
	
	static					boolean								WantEnergyLines;
	static					int									fEnergyLinePosY;
	
	static	final			int									ZoneState_None				= 0;
	static	final			int									ZoneState_Loop				= 1;
	static	final			int									ZoneState_End				= 2;
	
	
	static					int									fTunnelMeteorSpeed;
	
	
	static final	int			WaterRectsStart					= 0;
	static 			int			WaterRectsEnd;
	
	
	static			Image		WaterTile;
	static			Graphics	WaterTileGraphics;
	
	
	static			int				WaterTileSize	= Integer.MIN_VALUE;
	static			int [] 				RCollBoxRows;
	
	
	/**
	 * Pics_Image and RCollBoxRows stay null until this runs. Calling it again replaces both
	 * arrays, dropping any images already stored in Pics_Image.
	 */
	static void Init0() {
		Pics_Image = new Image[MapInfo.NumPics];
		// Two ints for each of AM.MaxBodyHeight rows.
		RCollBoxRows		= new int [ AM.MaxBodyHeight*2];
	}
	}
