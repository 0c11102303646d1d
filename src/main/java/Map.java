import javax.microedition.lcdui.Image;

/**
 * Map holds only static constants and static fields, so there is a single shared copy of its state
 * and no per-instance data.
 */
class Map
{
	/**
	 * Every shape starts with these five ints: the header at 0, then MinX, MaxX, MinY, MaxY at
	 * 1..4. Type-specific fields therefore begin at 5, which is why each shape size below is 5
	 * plus its own fields.
	 */
	final static int ShapeSize				= 5;

	final static int Shape_Header			= 0;
	final static int Shape_MaxX				= 2;
	final static int Shape_MaxY				= 4;
	final static int Shape_MinX				= 1;
	final static int Shape_MinY				= 3;

	//	Shape header bits: [2..0] type, [3] has extra, [6..4] relative transform type, [7] has models

	//	Shape type:
	final static int ShapeType_PictureOcc			= 0;
	final static int ShapeType_SolidRect			= 1;
	final static int ShapeType_ModelOcc				= 2;
	final static int ShapeType_ModuleOcc			= 3;
	/**
	 * The five shape types 0..4 fit in the three type bits, which hold values up to 7.
	 */
	final static int ShapeType_ElevatedGroup		= 4;
	/**
	 * The type is header & 0x07 and the transform is (header >> ShapeHeader_RelTransformTypePos) &
	 * 0x07. For header 0x92 that gives type 2 (ModelOcc) and transform 1, with HasModels set and
	 * HasExtra clear.
	 */
	final static int ShapeHeader_TypeMask   		= 0x07;

	//	Relative transform type ...
	final static int ShapeHeader_RelTransformTypePos	= 4;
	final static int ShapeHeader_RelTransformTypeMask	= 0x07;

	/**
	 * HasExtra is bit 3 and HasModels is bit 7, so neither overlaps the type bits 0..2 or the
	 * transform bits 4..6. A new flag can only use a bit that no field already occupies.
	 */
	final static int ShapeHeader_HasExtra			= 0x08;
	final static int ShapeHeader_HasModels			= 0x80;

	//	PictureOcc
	final static int PictureOccSize					= 8;
	/**
	 * The 5 header ints plus PicIndex and the two transform fields at 5..7 give a size of 8.
	 */
	final static int PictureOcc_PicIndex			= 5;
	final static int PictureOcc_RelTransformX		= 6;
	final static int PictureOcc_RelTransformY		= 7;

	//	SolidRect
	final static int SolidRectSize					= 6;
	/**
	 * The 5 header ints plus one color field at 5 give a size of 6.
	 */
	final static int SolidRect_Color				= 5;

	//	ModelOcc
	final static int ModelOccSize					= 8;
	/**
	 * The 5 header ints plus the model index and two transform fields at 5..7 give a size of 8.
	 */
	final static int ModelOcc_ModelIndex			= 5;
	final static int ModelOcc_RelTransformX			= 6;
	final static int ModelOcc_RelTransformY			= 7;

	//	Models
	final static int NumModels						= 14;

	/**
	 * The model indices run 0..13 with no gap, with the winter bluffs at the bottom. NumModels
	 * must stay equal to the highest index plus one.
	 */
	final static int Model_BridgeFooting			= 5;

	final static int Model_DesertBluff1				= 6;
	final static int Model_DesertBluff2				= 7;
	final static int Model_DesertBluff3				= 8;
	final static int Model_DesertBluff4				= 9;
	final static int Model_DesertBluff5				= 10;
	final static int Model_Fir						= 11;

	final static int Model_TechBluff1				= 12;
	final static int Model_TechBluff2				= 13;

	final static int Model_WinterBluff1				= 0;
	final static int Model_WinterBluff2				= 1;
	final static int Model_WinterBluff3				= 2;
	final static int Model_WinterBluff4				= 3;
	final static int Model_WinterBluff5				= 4;

	//	ModuleOcc
	final static int ModuleOccSize					= 8;
	/**
	 * The 5 header ints plus the pile offset and two transform fields at 5..7 give a size of 8.
	 */
	final static int ModuleOcc_PileOffset			= 5;
	final static int ModuleOcc_RelTransformX		= 6;
	final static int ModuleOcc_RelTransformY		= 7;

	//	Shape extras...

	final static int ShapeExtra_Type				= 0;
	/**
	 * Each extra is a pair of ints: its ShapeExtraType_ value at 0 and the offset of the shape it
	 * belongs to at 1.
	 */
	final static int ShapeExtra_ShapeOffset			= 1;
	final static int ShapeExtraSize					= 2;

	//	Shape extra:
	final static int ShapeExtraType_AirdromeLight1		= 0;
	/**
	 * Extra types run contiguously from 0 to 22.
	 */
	final static int ShapeExtraType_AirdromeLight2		= 1;
	final static int ShapeExtraType_AirdromeLight3		= 2;
	final static int ShapeExtraType_AirdromeLight4		= 3;
	final static int ShapeExtraType_AirdromeLight5		= 4;
	final static int ShapeExtraType_AirdromeLight6		= 5;
	final static int ShapeExtraType_AirdromeLight7		= 6;
	final static int ShapeExtraType_AirdromeLight8		= 7;
	final static int ShapeExtraType_TowerLight1			= 8;
	final static int ShapeExtraType_TowerLight2			= 9;
	final static int ShapeExtraType_TowerLight3			= 10;
	final static int ShapeExtraType_TowerLight4			= 11;
	final static int ShapeExtraType_DesertLampLight		= 12;
	final static int ShapeExtraType_DesertFan1			= 13;
	final static int ShapeExtraType_DesertFan2			= 14;
	final static int ShapeExtraType_DesertFan3			= 15;
	final static int ShapeExtraType_DesertFan4			= 16;
	final static int ShapeExtraType_DesertBridgeLight1	= 17;
	final static int ShapeExtraType_DesertBridgeLight2	= 18;
	final static int ShapeExtraType_DesertBridgeLight3	= 19;
	final static int ShapeExtraType_DesertBridgeLight4	= 20;
	final static int ShapeExtraType_DesertBridgeLight5	= 21;
	final static int ShapeExtraType_TunnelLight			= 22;

	//	...Shape extras


	//	Pile ...
	final static int Pile_NumShapes	= 0;
	/**
	 * A pile is a count at 0, followed by that many shape entries starting at 1.
	 */
	final static int Pile_Shapes	= 1;

	//	...Pile


	//	ElevatedGroup
	final static int ElevatedGroupSize					= 9;
	/**
	 * The 5 header ints plus the pile offset, z and the center X,Y pair at 5..8 give a size of 9.
	 */
	final static int ElevatedGroup_PileOffset			= 5;
	final static int ElevatedGroup_z					= 6;
	final static int ElevatedGroup_CenterX				= 7;
	final static int ElevatedGroup_CenterY				= 8;

	//	Perspective biases ...
	static int PerspectiveBiasesStartOffset;
	/**
	 * Offset 0 doubles as "no bias", so no bias entry can be referenced from offset 0.
	 */
	final static int PerspectiveBiasOffsetNull		= 0;
	static int PerspectiveBiasesEndOffset;

	//	Absolute paths ...
	final static int Path_NumVerts	= 0;
	/**
	 * A path holds the vertex count at 0, then the bias offset, the unit refs offset and the unit
	 * ref count, with vertices starting at 4.
	 */
	final static int Path_PerspectiveBiasOffset	= 1;
	final static int Path_UnitRefsOffset= 2;
	final static int Path_NumUnitRefs= 3;
	final static int Path_Verts		= 4;

	/**
	 * Offset 0 doubles as "no path", so no path can be referenced from offset 0.
	 */
	final static int PathOffsetNull	= 0;
	static int PathsEndOffset;

	//	Piles ...
    static int PilesStartOffset;
    static int PilesEndOffset;

	//	Shape Layer 1 ...
    static int ShapeLayer1PileOffset;

    //	Shape Layer 2 ...
	final static int MaxZoneBands		= 10;
	final static int MaxMaskRects		= 100;
	final static int MaxMaskBands		= 50;

	static int NumZoneBands;
	static int NumZoneRows;
	static int NumMaskRects;
	static int NumMaskBands;

	static int ShapeLayer2PileOffset;

    //	Shape Layer 3 ...
    static int ShapeLayer3PileOffset;

	//	Speech
	final static int	NumVisSpeechLines	= 3;
	static int	NumSpeechLines;
	static int	SpeechMessageId;

	final static int	SpeechMessage_BomberDamaged1	= 36;
	final static int	SpeechMessage_BomberDamaged2	= 37;

	final static int	SpeechMessage_BomberClash1		= 49;
	final static int	SpeechMessage_BomberClash2		= 50;
	final static int	SpeechMessage_BomberClash3		= 51;

	//	Actual shape extra data
	static int ShapeExtrasStartOffset;
	static int ShapeExtrasEndOffset;

	static int [] RCollBoxRows;

	final static int ObstacleRectsMode_TestCollWithHero	= 0;

	final static int	MaxScraps	= 150;

	final static int ScrapType_Explosion1		= 0;
	final static int ScrapType_Explosion2		= 1;
	final static int ScrapType_Explosion3		= 2;

	static int DebrisPosY;

	//	Viewport...
	static int AbsPathsOffset;
	static int RelPathsOffset;

    static int CamPathOffset;
    static int CamPathMarkerOffset;
	static int CamScrapsHeadIndex;

	static int RealViewportMinX, RealViewportMinY, RealViewportMaxX, RealViewportMaxY;
	static int Graphics2DMaxX, Graphics2DMaxY, Graphics2DMinX, Graphics2DMinY;

	static int RealCamPosX, RealCamPosY;
	static int ChainLastDeathTime;
	static int ChainLen;
	static int MaxChainLen;

	static int CamShakeStartTime, CamShakeEndTime;

	static int DriftState;

	//	Bonus stuff
	final static int BonusState_Dormant				= 0;
	final static int BonusState_Visible				= 1;

	final static int BonusBehavior_Static			= 0;
	final static int BonusBehavior_Path				= 1;
	final static int BonusBehavior_Float			= 2;

	final static int BonusType_None					= 0;
	/**
	 * The score, armor and health tiers each take three consecutive values, so a tier is the type
	 * minus the first of its group (Armor2 - Armor1 = 1).
	 */
	final static int BonusType_Score1				= 1;
	final static int BonusType_Score2				= 2;
	final static int BonusType_Score3				= 3;
	final static int BonusType_Weapon				= 4;
	final static int BonusType_GodMode				= 5;
	final static int BonusType_FastShoot			= 6;
	final static int BonusType_Armor1				= 7;
	final static int BonusType_Armor2				= 8;
	final static int BonusType_Armor3				= 9;
	final static int BonusType_Life					= 10;
	final static int BonusType_Health1				= 11;
	final static int BonusType_Health2				= 12;
	final static int BonusType_Health3				= 13;
	final static int BonusType_Ultimate				= 14;

	//	End bonus stuff

	static int CollDamage;

	final static int ObstacleRectSize			= 5;

	final static int ObstacleRect_PerspectiveBiasOffset	= 4;
	final static int ObstacleRect_MaxX					= 1;
	final static int ObstacleRect_MaxY					= 3;
	/**
	 * The order is the same MinX, MaxX, MinY, MaxY as a shape's bounds, but it starts at 0 instead
	 * of 1 because an obstacle rect has no header. The bias offset follows at 4.
	 */
	final static int ObstacleRect_MinX					= 0;
	final static int ObstacleRect_MinY					= 2;

	static int ObstacleRectsStart, ObstacleRectsEnd;
    static int ObstacleAlertsStart, ObstacleAlertsEnd, ObstacleAlertDist;

	final static int Party_Player							= 0;
	final static int Party_Enemy							= 1;

	final static int EnumCollGeomMode_Bullet = 0;
	final static int EnumCollGeomMode_Hero	 = 1;
	final static int EnumCollGeomMode_Bomber = 2;
	final static int EnumCollGeomMode_Blast  = 3;
	final static int EnumCollGeomMode_Ultimate = 4;

	static int EnumCollGeomMode;

	static int BodyMinX, BodyMinY, BodyMaxX, BodyMaxY;

	final static int	BulletType_M1	= 0;
	final static int	BulletType_M2	= 1;
	final static int	BulletType_M3	= 2;
	final static int	BulletType_M4	= 3;
	final static int	BulletType_M5	= 4;
	final static int	BulletType_M6	= 5;
	final static int	BulletType_M7	= 6;
	final static int	BulletType_M8	= 7;
	final static int	BulletType_M9	= 8;
	final static int	BulletType_M10	= 9;
	final static int	BulletType_M11	= 10;
	final static int	BulletType_M12	= 11;
	final static int	BulletType_Rocket	= 12;
	final static int	BulletType_BomberBomb	= 13;

	final static int	BulletSpecial_None						= 0;

	final static int	BulletSpecial_BomberHatch				= 1;

	final static int	BulletSpecial_CyclopBullet1				= 2;
	final static int	BulletSpecial_CyclopBullet2				= 3;

	final static int	GunShootMode							= 0;
	final static int	GunShootMode_Straight					= 0;
	final static int	GunShootMode_Exact						= 1;

	static int	BulletCollBoxMinX;
	static int	BulletCollBoxMinY;
	static int	BulletCollBoxMaxX;
	static int	BulletCollBoxMaxY;

	static boolean BulletHit;

	final static int	SlitType_A	= 0;
	final static int	SlitType_B	= 1;

	final static int	SlitSide_Left	= 0;
	final static int	SlitSide_Right	= 1;
	final static int	SlitSide_Bottom	= 2;
	final static int	SlitSide_Top	= 3;

	/**
	 * Hole types reuse the slit type values, so a hole and a slit with the same letter compare
	 * equal.
	 */
	final static int	HoleType_A	= SlitType_A;
	final static int	HoleType_B	= SlitType_B;

	static int	BomberTurretIndex;

	static int	Score;
	static int	ScoreMultStartTime;

	static int NumMeteors;
	static int DesiredNumMeteors;

	static int NumBonuses;

	static int MinHeroWeaponLevel;
	static int MaxHeroWeaponLevel;

	static int NumFreeScraps;

	static int MaxAllocedScraps;

	final static int EnergyLineType_None			= 0;
	final static int EnergyLineType_1				= 1;
	final static int EnergyLineType_2				= 2;

	static int EnergyLineType;

	static int NumSmashedAircrafts;

	final static int LoadMarkedPicResult_More	= 0;
	final static int LoadMarkedPicResult_Done	= 1;

	static Image [] Pics_Image;

	//	Mask bands
	final static int MaskBandsHead							= 0;
	final static int MaskBandsTail							= 1;

	static int RefViewportMinX	;
	static int RefViewportMaxX	;
	static int RefViewportMinY	;
	static int RefViewportMaxY	;

	static int ScaledViewportMinX;
	static int ScaledViewportMinY;
	static int ScaledViewportMaxX;
	static int ScaledViewportMaxY;

	static int RefCamPosX;
	static int RefCamPosY;

	static int BlastRadius;
	static int BlastCenterX;
	static int BlastCenterY;

	/**
	 * Offset 0 doubles as "no marker", so no marker can be referenced from offset 0.
	 */
	final static int PathMarkerOffsetNull	= 0;
	final static int PathMarkerType_LoopStart				= 0;
	final static int PathMarkerType_LoopEnd					= 1;
	final static int PathMarkerType_SetSpeed				= 2;
	final static int PathMarkerType_AccelStart				= 3;
	final static int PathMarkerType_AccelEnd				= 4;
	final static int PathMarkerType_ActivateUnit			= 5;
	final static int PathMarkerType_ActivateTrain			= 6;
	final static int PathMarkerType_ActivateBonus			= 7;
	final static int PathMarkerType_TankerWing				= 8;
	final static int PathMarkerType_TankerTail				= 9;
	final static int PathMarkerType_SlowMoStart				= 10;
	final static int PathMarkerType_SlowMoEnd				= 11;
	final static int PathMarkerType_ActivateCyclop			= 12;
	final static int PathMarkerType_ActivateSpider			= 13;
	final static int PathMarkerType_DisableHeroShoot		= 14;
	final static int PathMarkerType_EnableHeroShoot			= 15;
	final static int PathMarkerType_CutScene				= 16;

	//	Marker state
	static int LoopStartMarkerOffset;

	static int LoopCurUnitCount;
	static int LoopReqUnitCount;

	static boolean ExitLoop;

	static boolean Skip;
	static boolean Exit;

	static int GoalUnitRefsStart;
	static int GoalUnitRefsEnd;

	static boolean SlowMoMode;
	static int SlowMoDuration;
	static int SlowMoStartTime;

	/**
	 * The roll is at 13, with collision boxes at 14..17 and 18..21. Each box takes four ints, and
	 * the second ends at size 22 minus one.
	 */
	final static int BiplaneSize					= 22;
	final static int Biplane_Roll					= 13;
	final static int BiplaneMaxRoll					= 3;
	final static int Biplane_CollBox1				= 14;
	final static int Biplane_CollBox2				= 18;

	final static int MesserSize						= 22;
	final static int Messer_Roll					= 13;
	final static int MesserMaxRoll					= 3;
	/**
	 * This uses the same layout as the biplane: roll at 13 and boxes at 14..17 and 18..21 in 22
	 * ints.
	 */
	final static int Messer_CollBox1					= 14;
	final static int Messer_CollBox2					= 18;

	final static int MechSize					= 17;
	/**
	 * The single four-int box at 13..16 fills the record up to size 17.
	 */
	final static int Mech_CollBox				= 13;

	final static int BiplaneKamSize					= 22;
	final static int BiplaneKam_Roll				= 13;
	final static int BiplaneKamMaxRoll				= 3;
	final static int BiplaneKam_CollBox1			= 14;
	final static int BiplaneKam_CollBox2			= 18;

	final static int GreenAlienSize					= 18;
	final static int GreenAlien_Roll					= 13;
	final static int GreenAlienMaxRoll					= 3;
	/**
	 * The single four-int box at 14..17 fills the record up to size 18.
	 */
	final static int GreenAlien_CollBox					= 14;

	static int MaxBlastedEnemies;

	final static int CarType_HeadCar			= 0;
	final static int CarType_EmptyCar			= 1;
	final static int CarType_TankCar			= 2;
	final static int CarType_TurretCar			= 3;

	final static int Car_Type					= 0;
	final static int Car_PosX					= 1;
	final static int Car_PosY					= 2;
	/**
	 * A car is packed as type, x and y in three consecutive ints.
	 */
	final static int CarSize					= 3;

	//	Direction enum
	final static int Dir4_East					= 0;
	/**
	 * The directions step a quarter turn at a time, so adding 2 modulo 4 gives the opposite
	 * direction (East 0 to West 2).
	 */
	final static int Dir4_North					= 1;
	final static int Dir4_West					= 2;
	final static int Dir4_South					= 3;
	final static int MoveType_Undef				= 0;
	final static int MoveType_Left				= 1;
	final static int MoveType_Right				= 2;

	final static int QuadMineSize				= 21;
	/**
	 * The two boxes at 13..16 and 17..20 fill the record up to size 21.
	 */
	final static int QuadMine_CollBox1			= 13;
	final static int QuadMine_CollBox2			= 17;

	final static int BatiskafSize				= 22;
	final static int Batiskaf_DirIndex			= 13;
	final static int Batiskaf_CollBox			= 14;

	final static int DirigibleSize				= 18;
	final static int Dirigible_DirIndex			= 13;
	final static int Dirigible_CollBox			= 14;

	final static int DassboatSize				= 22;
	final static int Dassboat_DirIndex			= 13;
	final static int Dassboat_CollBox			= 14;

	final static int ShipSize					= 22;
	final static int Ship_DirIndex				= 13;
	final static int Ship_Turret1PosX			= 14;
	final static int Ship_Turret1PosY			= 15;
	final static int Ship_Turret2PosX			= 16;
	final static int Ship_Turret2PosY			= 17;
	/**
	 * The turret positions are X,Y pairs at 14..17, so the box takes 18..21, the last four of 22.
	 */
	final static int Ship_CollBox				= 18;

	final static int MortarTankSize				= 22;
	final static int MortarTank_DirIndex		= 13;
	final static int MortarTank_CollBox			= 14;

	final static int RocketTankSize				= 22;
	final static int RocketTank_DirIndex		= 13;
	final static int RocketTank_CollBox			= 14;

	//	Mortar defense
	final static int MortarDefenseSize					= 17;
	/**
	 * The collision data spans 7..14, eight ints between health and the scraps head at 15. The
	 * bonus type at 16 is the last of 17.
	 */
	final static int MortarDefenseState_Dormant				= 0;
	final static int MortarDefenseState_Active				= 1;
	final static int MortarDefenseState_Dead				= 2;

	final static int MortarDefense_State					= 1;
	final static int MortarDefense_StateStartTime			= 2;

	final static int MortarDefense_StatPosX					= 3;
	final static int MortarDefense_StatPosY					= 4;
	final static int MortarDefense_PerspectiveBiasOffset	= 5;

	final static int MortarDefense_Health					= 6;
	final static int MortarDefense_CollBox					= 7;

	final static int MortarDefense_ScrapsHeadIndex			= 15;
	final static int MortarDefense_BonusType				= 16;

	//	Rocket defense
	final static int RocketDefenseSize						= 18;
	/**
	 * The collision data spans 8..15, eight ints between health and the scraps head at 16. The
	 * bonus type at 17 is the last of 18.
	 */
	final static int RocketDefenseState_Dormant				= 0;
	final static int RocketDefenseState_Emerge				= 1;
	final static int RocketDefenseState_Aim					= 2;
	final static int RocketDefenseState_Attack				= 3;
	final static int RocketDefenseState_Dead				= 4;

	final static int RocketDefense_State					= 1;
	final static int RocketDefense_StateStartTime			= 2;
	final static int RocketDefense_StatPosX					= 3;
	final static int RocketDefense_StatPosY					= 4;
	final static int RocketDefense_PerspectiveBiasOffset	= 5;
	final static int RocketDefense_GunDir					= 6;
	final static int RocketDefense_Health					= 7;
	final static int RocketDefense_CollBox					= 8;

	final static int RocketDefense_ScrapsHeadIndex			= 16;
	final static int RocketDefense_BonusType				= 17;

	//	Radar
	final static int RadarSize						= 4;
	/**
	 * The three fields sit at 1..3 in a record of 4.
	 */
	final static int Radar_PosX						= 1;
	final static int Radar_PosY						= 2;
	final static int Radar_PerspectiveBiasOffset	= 3;

	//	Speech
	final static int	SpeechAvatar_None					= 0;
	final static int	SpeechAvatar_Hero					= 1;
	final static int	SpeechAvatar_Villain				= 2;
	final static int	SpeechAvatar_Base					= 3;

	//	Cut scenes
	final static int CutScene_None						= -1;
	/**
	 * -1 stays outside the range 0..16 used by real cut scenes.
	 */
	final static int CutScene_RedAliensEncounter		= 0;
	final static int CutScene_VillainGreet				= 1;
	final static int CutScene_TankerTutorial			= 2;
	final static int CutScene_VillainWarnTunnel			= 3;
	final static int CutScene_PortalEnd					= 4;
	final static int CutScene_VillainTanker				= 5;
	final static int CutScene_VillainSpider				= 6;
	final static int CutScene_VillainBombing			= 7;
	final static int CutScene_VillainParatrooper		= 8;
	final static int CutScene_TestBomber				= 9;
	final static int CutScene_BomberDamaged				= 10;
	final static int CutScene_VillainMines				= 11;
	final static int CutScene_VillainDefenses			= 12;
	final static int CutScene_VillainPlan				= 13;
	final static int CutScene_CyclopDead				= 14;
	final static int CutScene_BomberClash				= 15;

	final static int CutScene_HeroReturn				= 16;
	final static int HeroReturn_StartDelay				= 50;

	final static int PlayMode_Standard	= 0;
	final static int PlayMode_Paratrooper	= 1;
	final static int PlayMode_Bombing	= 2;

	static int BoostDuration;
	static int PlayMode;
	static int PumpTime;
	static boolean Pumping;
	static int NumWeakEnemies, NumDestroyedWeakEnemies;
	static int CurUnitCount;
	static int ReqUnitCount;
	static int NumMechs, NumDestroyedMechs;
	static int NumDestroyedBiplanes;
	static int NumDestroyedMines;
	static final int DriftState_None=0;

	static final int DriftState_Move=1;

	static final int DriftState_Done=2;

	static boolean PlayerEarnedAward_DefeatSpider;

	static boolean PlayerEarnedAward_DefeatCyclop;

	static boolean PlayerEarnedAward_DefeatBomber;

	final static int BomberClash_Delay	= 50;

	/**
	 * The collision box takes 10..13, and the scraps head at 14 is the last of 15.
	 */
	final static int LaserSize						= 15;
	final static int Laser_State					= 1;
	final static int Laser_StateStartTime			= 2;
	final static int Laser_PathOffset				= 3;
	final static int Laser_fDisp					= 4;
	final static int Laser_MoveMode					= 5;
	final static int Laser_PosX						= 6;
	final static int Laser_PosY						= 7;
	final static int Laser_Dir						= 8;
	final static int Laser_Health					= 9;
	final static int Laser_CollBox					= 10;
	final static int Laser_ScrapsHeadIndex			= 14;

	final static int LaserMoveMode_Forward			= 0;
	final static int LaserMoveMode_Backward			= 1;

	final static int LaserState_Dormant				= 0;
	final static int LaserState_Delay				= 1;
	final static int LaserState_ShootStart			= 2;
	final static int LaserState_ShootCycle			= 3;
	final static int LaserState_ShootEnd			= 4;
	final static int LaserState_Dead				= 5;

	static int CutScene_MigsRollStartTime;
	static int CutScene_BomberRelPosX;
	static int CutScene_fBomberRelPosY;
	static int CutScene_fBomberTargetRelPosY;

	static int CutScene_BomberShadowRelPosX;
	static int CutScene_fBomberShadowRelPosY;
	static int CutScene_fBomberShadowTargetRelPosY;

	static int CutScene_DeadTankMoveTime;
	static int CutScene_DeadTankPosX;
	static int CutScene_DeadTankPosY;
	static int CutScene_DeadTankScrapsHeadIndex;

	static int CutScene_Mig1RelPosX;
	static int CutScene_Mig1RelPosY;

	static int CutScene_Mig1PosX;
	static int CutScene_Mig1PosY;

	static int CutScene_Mig2PosX;
	static int CutScene_Mig2PosY;

	static int CutScene_Mig3PosX;
	static int CutScene_Mig3PosY;

	static int CutScene_AliveTankPosX;
	static int CutScene_AliveTankPosY;

	static int CutScene_AliveTankMoveTime;

	static int CutScene_RedAlien1PosX;
	static int CutScene_RedAlien1PosY;

	static int CutScene_RedAlien2PosX;
	static int CutScene_RedAlien2PosY;

	static int CutScene_RedAlien3PosX;
	static int CutScene_RedAlien3PosY;

	static int NumSlits, NumHoles;

	final static int RedAlienSize			= 17;
	final static int RedAlien_CollBox		= 13;

	/**
	 * The box takes 5..8, then come the scraps head at 9 and the bonus type at 10, though the two
	 * are declared in the reverse order.
	 */
	final static int BuildingSize						= 11;
	final static int Building_StatPosX					= 1;
	final static int Building_StatPosY					= 2;
	final static int Building_PerspectiveBiasOffset		= 3;
	final static int Building_Health					= 4;
	final static int Building_CollBox					= 5;
	final static int Building_BonusType					= 10;
	final static int Building_ScrapsHeadIndex			= 9;

	static int FreeScrapsHeadIndex;

	final static int HUDButton_None	= 0;
	final static int HUDButton_Shop	= 1;
	final static int HUDButton_Skip	= 2;
	final static int HUDButton_Repeat= 3;
	final static int HUDButton_Ultimate	= 4;
	final static int HUDButton_More	= 5;
}
