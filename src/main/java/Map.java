import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.Strings;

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

/**
	 * Holds all map state in static fields. Records are runs of int slots laid out by the offset
	 * and Size constants below.
	 */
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
	
	
	/**
	 * Pics_Image and RCollBoxRows stay null until this runs. Calling it again replaces both
	 * arrays, dropping any images already stored in Pics_Image.
	 */
	static void Init0() {
		Pics_Image = new Image[MapInfo.NumPics];
		// Two ints for each of AM.MaxBodyHeight rows.
		RCollBoxRows		= new int [ AM.MaxBodyHeight*2];
	}

// Map: viewport setup, level loading, per-frame update sequencing and cut-scene control.
	/**
	 * Fits the fixed-width viewport to the real screen: one side fills the screen and the other is
	 * scaled, rounding to nearest. For example vw=240, vh=320 and w=480 give
	 * h=(320*480+120)/240=640.
	 */
	static void Init()
	{
		int vw = MapInfo.ViewportWidth;
		int vh;
		int w, h;
		if (Main.CanScaledPaintImage)
		{
			if (FracLess(Global.ScreenWidthReal, MapInfo.ViewportWidth, Global.ScreenHeightReal, MapInfo.MaxViewportHeight))
			{
				vh = MapInfo.MaxViewportHeight;
				w = Global.ScreenWidthReal;
				// Adding half the divisor rounds to nearest instead of down.
				h = (vh * w + (vw >> 1)) / vw;
			}
			else if (FracLess(Global.ScreenWidthReal, MapInfo.ViewportWidth, Global.ScreenHeightReal, MapInfo.MinViewportHeight))
			{
				w = Global.ScreenWidthReal;
				h = Global.ScreenHeightReal;
				vh = (h * vw + (w >> 1)) / w;
			}
			else
			{
				vh = MapInfo.MinViewportHeight;
				h = Global.ScreenHeightReal;
				w = (vw * h + (vh >> 1)) / vh;
			}
			// The scaled picture is never shorter than the canvas, so it may overflow the real
			// screen and get a negative ScaledViewportMinY.
			if (h < ScreenCanvas.heightReal)
				h = ScreenCanvas.heightReal;
			// The off-screen viewport image is created only when the scaled size differs from the
			// viewport size.
			if (w != vw || h != vh)
			{
				ViewportImage = Image.createImage(vw, vh);
				ViewportGraphics = ViewportImage.getGraphics();
			}
		}
		else
		{
			// Without scaled painting, the height is clamped into the allowed range, the width
			// stays at ViewportWidth, and both scales come out as 1.
			vh = Global.Clamp(Global.ScreenHeightReal, MapInfo.MinViewportHeight, MapInfo.MaxViewportHeight);
			w = vw;
			h = vh;
		}
		Global.ScreenWidth = vw;
		Global.ScreenHeight = vh;
		ScreenCanvas.width = vw;
		ScreenCanvas.height = vh;
		// Float division: w=480 and vw=240 give 2.0.
		ScreenCanvas.scaleX = (float)0 + w / (float)vw;
		ScreenCanvas.scaleY = (float)0 + h / (float)vh;
		// The 1.01 margin keeps float rounding near 1 from triggering this. The speed factor is
		// the larger scale rounded to nearest: 2.0 gives 2, and 1.4 gives 1.
		if (ScreenCanvas.scaleX > 1.01f || ScreenCanvas.scaleY > 1.01f)
			Script.scaleSpeed((int)(0.5f + Math.max(ScreenCanvas.scaleX, ScreenCanvas.scaleY)));
		if (AppCtrl.context.getResources().getDisplayMetrics().density >= 1.1)
		{
			// The size is multiplied in place, so every call to Init doubles it again.
			Game.DragLocalAreaSize *= 2;
		}
		// Viewport coordinates are centred on 0. vw=240 gives -120..120, and an odd vw=241 gives
		// -120..121.
		ViewportRelMinX = -(vw >> 1);
		ViewportRelMaxX = ViewportRelMinX + vw;
		ViewportRelMinY = -(vh >> 1);
		ViewportRelMaxY = ViewportRelMinY + vh;
		// The scaled viewport is centred on the real screen.
		ScaledViewportMinX = (Global.ScreenWidthReal - w) >> 1;
		ScaledViewportMaxX = ScaledViewportMinX + w;
		ScaledViewportMinY = (Global.ScreenHeightReal - h) >> 1;
		ScaledViewportMaxY = ScaledViewportMinY + h;
	}

	static void Init1()
	{
		InitWaterTile();
	}

	/**
	 * Fields are read in file order, so the reads and Init calls below must keep this sequence.
	 */
	static void StartLoad(String FilePath)
	{
		Global.BeginRead(FilePath);
		try
		{
			PlayMode = Global.ReadUnsignedByte();
			// Any non-zero play mode starts the hero with no lives and weapon level 0.
			if (PlayMode != 0)
			{
				Hero.NumLives = 0;
				Hero.NumLivesOnLevel1 = 0;
				Hero.NumLivesOnLevel2 = 0;
				Hero.NumLivesOnLevel3 = 0;
				Hero.WeaponLevel = 0;
			}
			switch (PlayMode)
			{
			case 0:
				MinHeroWeaponLevel = Global.ReadUnsignedByte();
				MaxHeroWeaponLevel = Global.ReadUnsignedByte();
				break;

			case 1:
				ReqUnitCount = Global.ReadUnsignedByte();
				CurUnitCount = 0;
				break;
			case 2:
				ReqUnitCount = Global.ReadUnsignedByte();
				ReqUnitCount = 140;
				CurUnitCount = 0;
				break;
			}
			NumDestroyedWeakEnemies = 0;
			NumWeakEnemies = 0;
			NumDestroyedMechs = 0;
			NumMechs = 0;
			NumDestroyedBiplanes = 0;
			NumDestroyedMines = 0;
			NumSmashedAircrafts = 0;
			MaxBlastedEnemies = 0;
			PlayerEarnedAward_DefeatSpider = false;
			PlayerEarnedAward_DefeatCyclop = false;
			PlayerEarnedAward_DefeatBomber = false;
			Time = 0;
			DriftState = 0;
			State = 0;
			StateStartTime = 0;
			Skip = false;
			Exit = false;
			SlowMoMode = false;

			// Integer.MIN_VALUE marks that no drag start point is set.
			fDragStartPointerRelPosX = Integer.MIN_VALUE;
			fDragStartPointerRelPosY = Integer.MIN_VALUE;

			// The header offsets are unsigned shorts, 0..65535.
			PilesStartOffset = Global.ReadUnsignedShort();
			ShapeExtrasStartOffset = Global.ReadUnsignedShort();
			PerspectiveBiasesStartOffset = Global.ReadUnsignedShort();
			ObstacleRectsStart = Global.ReadUnsignedShort();
			ObstacleAlertsStart = Global.ReadUnsignedShort();
			TunnelStart = Global.ReadUnsignedShort();

			AbsPathsOffset = Global.ReadUnsignedShort();
			RelPathsOffset = Global.ReadUnsignedShort();

			Units1Start = Global.ReadUnsignedShort();
			Units2Start = Global.ReadUnsignedShort();
			Units3Start = Global.ReadUnsignedShort();
			GoalUnitRefsStart = Global.ReadUnsignedShort();
			TrainsStart = Global.ReadUnsignedShort();
			Things1Start = Global.ReadUnsignedShort();
			Things2Start = Global.ReadUnsignedShort();
			ThingsEnd = Global.ReadUnsignedShort();

			// Each section ends where the next one starts:
			WaterRectsEnd = PilesStartOffset;
			PilesEndOffset = ShapeExtrasStartOffset;
			ShapeExtrasEndOffset = PerspectiveBiasesStartOffset;
			PerspectiveBiasesEndOffset = ObstacleRectsStart;
			ObstacleRectsEnd = ObstacleAlertsStart;
			ObstacleAlertsEnd = TunnelStart;
			TunnelEnd = AbsPathsOffset;
			CamPathOffset = AbsPathsOffset;
			PathsEndOffset = Units1Start;
			UnitsEnd = GoalUnitRefsStart;
			GoalUnitRefsEnd = TrainsStart;
			TrainsEnd = Things1Start;

			InitWater();
			InitShapes();
			InitObstacles();
			InitTunnel();
			InitPaths();
			InitCam();
			InitScraps();
			CamScrapsHeadIndex = -1;
			InitUnits();

			InitTrains();

			{
				// This byte follows whatever the Init calls above consumed. Bit value 2 enables
				// the Cyclop and bit value 4 enables the Spider.
				int BossFlags = Global.ReadUnsignedByte();
				Bomber.Init();
				Cyclop.Init((BossFlags & 2) != 0);
				Spider.Init((BossFlags & 4) != 0);
			}

			InitThings();

			InitBonuses();
		}
		finally
		{
			// The read is closed even when a read throws.
			Global.EndRead();
		}
		CutScene_Init();

		// Replaces the initial -1 once a map is loaded.
		NumBullets = 0;
		Hero.MapInit();
		InitScoring();

		InitTanker();
		InitCracks();
		InitMeteors();
		InitEnergyLines();
		InitZone();
		InitUltimateBlast();

		InitSpeech();
	}

	static void MarkPics()
	{
		int WaypointOffset;
		int WaypointType;

		AnimPlayer.MarkMode = 1;

		MarkAnimsForWater();
		MarkAnimsForObstacles();
		MarkAnimsForTunnel();
		Hero.MarkAnims();
		{
			MarkAnimsForUnits();
			MarkAnimsForTrains();
			Bomber.MarkAnims();
			Cyclop.MarkAnims();
			Spider.MarkAnims();
		}
		MarkAnimsForThings();
		MarkAnimsForBullets();
		MarkAnimsForScraps();
		MarkAnimsForFireHole();
		MarkAnimsForCracks();
		MarkAnimsForUltimateBlast();
		MarkAnimsForBonusShadows();

		// Mark what the camera path markers need:
		WaypointOffset = GetFirstPathMarkerOffset(CamPathOffset);
		// UnpackPathMarker returns the next offset in Res1, the type in Res2 and the cut-scene id
		// in Res4. An offset of 0 ends the list.
		while (WaypointOffset != 0)
		{
			UnpackPathMarker(CamPathOffset, WaypointOffset);
			WaypointOffset = Global.Res1;
			WaypointType = Global.Res2;
			switch (WaypointType)
			{
			case 8: // TankerWing
				AnimPlayer.Mark(AM.TankerWing, 1);
				break;
			case 9: // Tanker tail
				AnimPlayer.Mark(AM.TankerTail, 1);
				AnimPlayer.Mark(AM.TankerTailShadow, 1);
				break;
			case 16: // CutScene
				MarkAnimsForCutScene(Global.Res4);
				break;

			default:
				break;
			}
		}
	}

	static void LoadDone()
	{
		// Shape bounds must exist before the first Update, which runs at Time 0 and activates
		// static units.
		CalcShapeBounds();

		// Do the first update:
		Update();

		ShowPermCountPane();
	}

	static void FreePics()
	{
		int i;
		for (i = 0; i < MapInfo.NumPics; i++)
		{
			Global.FreeImage(Pics_Image, i);
		}
	}

	static void AdvanceTime()
	{
		// Time is incremented before Update, so only the update from LoadDone sees Time 0.
		Time++;
		Update();
	}

	static void Update()
	{
		// Slow motion ends on the exact tick the elapsed time equals the duration, so the test
		// must run every tick. A duration of 0 never ends it here.
		if (SlowMoMode && SlowMoDuration != 0 && Time - SlowMoStartTime == SlowMoDuration)
		{
			SlowMoMode = false;
		}
		if (Time == 0)
			ActivateStaticUnits();
		UpdateCam();
		UpdateDrift();
		UpdateState();

		UpdateTunnel();
		Hero.Update();
		TestCollHeroWithObstacles();

		UpdateUnits();
		UpdateTrains();
		UpdateThings();

		Bomber.Update();
		Cyclop.Update();
		Spider.Update();

		UpdateTanker();
		UpdateBullets();
		TestCollHeroLaserRaysWithEnemies();
		UpdateUltimateBlast();
		TestCollHeroWithAirUnits();
		ExecMineDeathBlasts();
		UpdateBonuses();
		CamScrapsHeadIndex = UpdateScraps(CamScrapsHeadIndex);
		UpdateCracks();
		UpdateMeteors();
		UpdateEnergyLines();
		UpdateZone();
	}

	static void CutScene_Init()
	{
		CutScene_MigsRollStartTime = -1;
		// Integer.MIN_VALUE means the position is not set.
		CutScene_AliveTankPosX = Integer.MIN_VALUE;
		CutScene_AliveTankPosY = Integer.MIN_VALUE;
		CutScene_DeadTankPosX = Integer.MIN_VALUE;
		CutScene_DeadTankPosY = Integer.MIN_VALUE;
		CutScene_DeadTankScrapsHeadIndex = -1;
	}

	// Cut scenes:
	static void StartCutScene(int CutScene)
	{
		// Each case sets the map State for its cut scene. An unknown id leaves State unchanged but
		// still restarts StateStartTime.
		switch (CutScene)
		{
		case 0:
			Hero.Hide();
			State = 3;
			break;

		case 1:
			Hero.Hide();
			State = 13;
			break;

		case 2:
			AnimPlayer.SetPos(0, ViewportRelMaxY);
			AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_IdleStart);
			StartDrift(Hero.fRelPosX, Hero.fRelPosY,
				Global.FixedFromInt(Global.Res1), Global.FixedFromInt(Global.Res2), Script.Hero_fControlSpeed);
			Hero.Hide();
			State = 15;
			break;

		case 3:
			Hero.DisableShoot();
			State = 21;
			break;

		case 4:
			State = 23;
			break;

		case 5:
			Hero.Hide();
			State = 24;
			break;

		case 6:
			Hero.Hide();
			State = 25;
			break;

		case 7:
			Bomber.State = 0;
			Bomber.StateStartTime = Map.Time;
			State = 26;
			break;

		case 8:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Bomber.ShootStartTime = Integer.MIN_VALUE;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.GetMarkerPos(AM.BomberParatrooper, AM.BomberParatrooper_Bomber, 0);
			CutScene_BomberRelPosX = Global.Res1;
			CutScene_fBomberTargetRelPosY = Global.FixedFromInt(Global.Res2);
			// The bomber starts below the viewport bottom by its shadow extent plus half the
			// shadow offset, and heads for the marker's Y.
			CutScene_fBomberRelPosY = Global.FixedFromInt(ViewportRelMaxY + AM.BomberShadow_MaxY + (Script.ShadowOffsetY >> 1));
			State = 40;
			break;

		case 9:
			Hero.Hide();
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
			CutScene_BomberRelPosX = Global.Res1;
			CutScene_fBomberRelPosY = Global.FixedFromInt(Global.Res2);
			State = 42;
			break;

		case 10:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
			CutScene_BomberRelPosX = Global.Res1;
			CutScene_fBomberRelPosY = Global.FixedFromInt(Global.Res2);
			// Res1 and Res2 from the bomber marker are used above, before this second marker
			// lookup overwrites them.
			AnimPlayer.SetPos(0, ViewportRelMinY);
			AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
			StartDrift(Hero.fRelPosX, Hero.fRelPosY,
				Global.FixedFromInt(Global.Res1), Global.FixedFromInt(Global.Res2), Script.Hero_fControlSpeed);
			Hero.Hide();
			State = 45;
			break;

		case 11:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 49;
			break;

		case 12:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 50;
			break;

		case 13:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 51;
			break;

		case 14:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 54;
			break;

		case 15:
			Hero.Hide();
			State = 59;
			break;

		case 16:
			State = 65;
			break;
		}
		StateStartTime = Map.Time;
	}

	static void CutScene_LoopOffset(int ViewportDeltaX, int ViewportDeltaY)
	{
		// The X value alone marks a position as unset, and unset positions are not shifted so the
		// sentinel stays intact.
		if (CutScene_AliveTankPosX != Integer.MIN_VALUE)
		{
			CutScene_AliveTankPosX += ViewportDeltaX;
			CutScene_AliveTankPosY += ViewportDeltaY;
		}
		if (CutScene_DeadTankPosX != Integer.MIN_VALUE)
		{
			CutScene_DeadTankPosX += ViewportDeltaX;
			CutScene_DeadTankPosY += ViewportDeltaY;
		}
	}

	static void MarkAnimsForCutScene(int CutScene)
	{
		switch (CutScene)
		{
		case 0:
			AnimPlayer.Mark(AM.RedAliensEncounter, 1);
			AnimPlayer.Mark(AM.RedAlienShadow, 5);
			AnimPlayer.Mark(AM.RedAlienMove, 5);

			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			AnimPlayer.Mark(AM.ZoneBand1, 1);
			AnimPlayer.Mark(AM.ZoneBand2, 1);
			AnimPlayer.Mark(AM.Zone, 1);
			break;

		case 1:
		case 5:
		case 6:
			AnimPlayer.Mark(AM.Hero2Enter2, 1);
			break;

		case 2:
			AnimPlayer.Mark(AM.TankerTutorial, 1);
			break;

		case 3:
		case 4:
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			break;

		case 7:
			Hero.MarkAnimsForMig();
			AnimPlayer.Mark(AM.Hero2Enter2, 1);
			Bomber.MarkAnimsForCutScene();
			MarkAnimsForTankBase();
			MarkAnimsForMortarGun();
			break;

		case 9:
			Bomber.MarkAnimsForCutScene();
			Bomber.MarkAnimsForClash();
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			break;

		case 11:
		case 12:
		case 13:
			Bomber.MarkAnimsForCutScene();
			AnimPlayer.Mark(AM.BomberEncounter, 1);
			break;

		case 14:
			Bomber.MarkAnimsForCutScene();
			AnimPlayer.Mark(AM.BomberEncounter, 1);
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			break;

		case 15:
			AnimPlayer.Mark(AM.Hero2Enter2, 1);
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			Bomber.MarkAnimsForCutScene();
			Bomber.MarkAnimsForClash();
			break;
		}
	}

    /**
     * Advances the cut-scene state machine. A state that hands over to the next one
     * resets StateStartTime and re-enters UpdateState at once.
     */
    static void UpdateState() {
        // Every call starts with the Mig and red alien positions at Integer.MIN_VALUE. Only the
        // positions the current state samples are rewritten below, so any actor the state does not
        // mention keeps the sentinel for this tick.
        CutScene_Mig1PosX = Integer.MIN_VALUE;
        CutScene_Mig1PosY = Integer.MIN_VALUE;
        CutScene_Mig2PosX = Integer.MIN_VALUE;
        CutScene_Mig2PosY = Integer.MIN_VALUE;
        CutScene_Mig3PosX = Integer.MIN_VALUE;
        CutScene_Mig3PosY = Integer.MIN_VALUE;
        CutScene_RedAlien1PosX = Integer.MIN_VALUE;
        CutScene_RedAlien1PosY = Integer.MIN_VALUE;
        CutScene_RedAlien2PosX = Integer.MIN_VALUE;
        CutScene_RedAlien2PosY = Integer.MIN_VALUE;
        CutScene_RedAlien3PosX = Integer.MIN_VALUE;
        CutScene_RedAlien3PosY = Integer.MIN_VALUE;
        int NoScraps = 0;
        // The meteor count and energy lines are also reset each call. A state must set them on
        // every tick it wants them, and state 63 relies on this to drop to zero meteors after its
        // first 200 ticks.
        DesiredNumMeteors = 0;
        WantEnergyLines = false;
        int CurTime = Time;
        // A state entered during this call sees ElapsedTime 0, because each hand-over sets
        // StateStartTime to Time and re-enters before Time changes. The end tests use ==, so a
        // state ends only on the call where ElapsedTime equals its duration exactly.
        int ElapsedTime = CurTime - StateStartTime;
        switch (State) {
            case 3:
                {
                    // Skip forces ElapsedTime to the end of the segment so the hand-over happens
                    // in this call. Skip is still set during the recursive call, so the states
                    // that follow are skipped too, until one that waits on speech clears it.
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsEnterDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsEnterDuration) {
                        StartSpeech(1);
                        State = 4;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    // All red alien encounter states sample one animation on one timeline. Each
                    // segment covers Start to Start + Duration - 1, because reaching Duration
                    // hands over before any sampling.
                    int AnimTime = AM.RedAliensEncounter_MigsEnterStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    // This reads the camera speed that GetRect just produced, before the marker
                    // lookups below reuse the shared results.
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    // GetMarkerPos leaves its result in Global.Res1 and Global.Res2, so each
                    // marker must be copied out before the next lookup overwrites them.
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 4:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsPatrolDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsPatrolDuration) {
                        if (HasSpeech()) {
                            // While a speech is still playing, the patrol segment restarts from
                            // its start, so the Migs keep looping until the speech ends.
                            State = 4;
                        } else {
                            State = 5;
                        }
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigsPatrolStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 5:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_RedAliensStreakDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_RedAliensStreakDuration) {
                        StartSpeech(4);
                        State = 6;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_RedAliensStreakStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien1, AnimTime);
                    CutScene_RedAlien1PosX = Global.Res1;
                    CutScene_RedAlien1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien2, AnimTime);
                    CutScene_RedAlien2PosX = Global.Res1;
                    CutScene_RedAlien2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien3, AnimTime);
                    CutScene_RedAlien3PosX = Global.Res1;
                    CutScene_RedAlien3PosY = Global.Res2;
                    break;
                }
            case 6:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsAlertDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsAlertDuration) {
                        if (HasSpeech()) {
                            State = 6;
                        } else {
                            State = 7;
                        }
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigsAlertStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 7:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsChaseDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsChaseDuration) {
                        State = 8;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigsChaseStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 8:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_ZoneStartDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_ZoneStartDuration) {
                        CutScene_MigsRollStartTime = Time;
                        StartZone();
                        StartSpeech(6);
                        State = 9;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_ZoneStartStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    // Meteors rise from 0 toward 200 across the zone start segment. This matches
                    // the 200 held in state 9 and the 200 that the zone end segment lowers from.
                    DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, AM.RedAliensEncounter_ZoneStartDuration);
                    break;
                }
            case 9:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_ZoneCycleDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_ZoneCycleDuration) {
                        if (HasSpeech()) {
                            State = 9;
                        } else {
                            // EndZone runs only when the cycle leaves for the zone end, never
                            // while a speech keeps the cycle looping.
                            EndZone();
                            State = 10;
                        }
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_ZoneCycleStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    DesiredNumMeteors = 200;
                    break;
                }
            case 10:
                {
                    if (Skip) {
                        // SkipZone runs before the jump, so the zone is finished off even though
                        // its fade-out frames are not played.
                        SkipZone();
                        ElapsedTime = AM.RedAliensEncounter_ZoneEndDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_ZoneEndDuration) {
                        State = 11;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_ZoneEndStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien1, AnimTime);
                    CutScene_RedAlien1PosX = Global.Res1;
                    CutScene_RedAlien1PosY = Global.Res2;
                    DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, AM.RedAliensEncounter_ZoneEndDuration);
                    break;
                }
            case 11:
                {
                    if (Skip) {
                        // Bullets already fired are removed when the attack is skipped, since the
                        // remaining shoot times will not be reached.
                        RemoveAllBullets();
                        ElapsedTime = AM.RedAliensEncounter_RedAlien1AttackDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_RedAlien1AttackDuration) {
                        StartSpeech(8);
                        State = 12;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_RedAlien1AttackStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien1, AnimTime);
                    CutScene_RedAlien1PosX = Global.Res1;
                    CutScene_RedAlien1PosY = Global.Res2;
                    for (int ShootIndex = 0; ShootIndex < AM.RedAliensEncounter_RedAlien1ShootTimes.length; ShootIndex++) {
                        // A shot fires only on the exact AnimTime listed. The break means
                        // duplicate entries still give one shot per tick.
                        if (AM.RedAliensEncounter_RedAlien1ShootTimes[ShootIndex] == AnimTime) {
                            RedAlienShoot(CutScene_RedAlien1PosX, CutScene_RedAlien1PosY, 3);
                            break;
                        }
                    }
                    break;
                }
            case 12:
                {
                    // This segment repeats instead of ending. Skip is not applied to its timer, so
                    // the state leaves only once the speech is over.
                    if (ElapsedTime == AM.RedAliensEncounter_MigAloneDuration) {
                        State = 12;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigAloneStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    // Skip is cleared here, so a skip started in an earlier state stops at this
                    // speech wait.
                    if (Skip) {
                        Skip = false;
                    }
                    if (HasSpeech()) {
                        break;
                    }
                    // The hero is shown at the Mig's last sampled position. The recursive call
                    // into state 0 then resets the cut-scene Mig position to the sentinel, after
                    // Hero.Show has already taken the values.
                    Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                    ExitLoop();
                    State = 0;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
            case 13:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(9);
                    State = 14;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                // The hero entry animation is anchored at the top of the viewport; the tanker
                // tutorial states anchor theirs at the bottom.
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 14:
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                // Duration - 1 is the last time state 13 samples, so the hero holds the pose it
                // ended on without a jump.
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                ExitLoop();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 15:
                if (Skip) {
                    EndDrift();
                }
                CutScene_Mig1PosX = RefCamPosX + Global.RoundFixed(fDriftRelPosX);
                CutScene_Mig1PosY = RefCamPosY + Global.RoundFixed(fDriftRelPosY);
                if (DriftState == 2) {
                    StartSpeech(12);
                    State = 16;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 16:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_IdleDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_IdleDuration) {
                    if (HasSpeech()) {
                        State = 16;
                    } else {
                        State = 17;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_IdleStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 17:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_ConnectDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_ConnectDuration) {
                    StartSpeech(13);
                    State = 18;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_ConnectStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 18:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_RefuelDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_RefuelDuration) {
                    if (HasSpeech()) {
                        State = 18;
                    } else {
                        State = 19;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_RefuelStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 19:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_DisconnectDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_DisconnectDuration) {
                    StartSpeech(15);
                    State = 20;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig,
                        AM.TankerTutorial_DisconnectStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 20:
                if (ElapsedTime == AM.TankerTutorial_IdleDuration) {
                    State = 20;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_IdleStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                // This leaves the fuel at half capacity. The shift halves a non-negative amount
                // and rounds down, so a maximum of 1001 gives 500.
                fCurFuelAmount = fMaxFuelAmount >> 1;
                ExitLoop();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 21:
                if (Skip) {
                    // This meteor ramp lasts a fixed 100 ticks instead of an animation duration.
                    ElapsedTime = 100;
                }
                if (ElapsedTime == 100) {
                    StartSpeech(16);
                    State = 22;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                break;
            case 22:
                if (Skip) {
                    Skip = false;
                }
                if (!HasSpeech()) {
                    // ExitSuccess is called on every tick once the speech has ended, and this
                    // state never changes State itself.
                    ExitSuccess();
                }
                DesiredNumMeteors = 200;
                WantEnergyLines = true;
                break;
            case 23:
                // There is no Skip test here, so this fade always runs its full 200 ticks.
                if (ElapsedTime == 200) {
                    State = 0;
                    // CurTime equals Time here, since nothing in this method changes Time.
                    StateStartTime = CurTime;
                    UpdateState();
                    return;
                }
                DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, 200);
                // The viewport is filled only on the first tick, so the fade from 200 meteors
                // starts from a full screen instead of building up.
                if (ElapsedTime == 0) {
                    FillViewportWithMeteors();
                }
                WantEnergyLines = true;
                break;
            case 24:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(17);
                    State = 14;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 25:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(20);
                    State = 14;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 26:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(23);
                    State = 27;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 27:
                if (HasSpeech()) {
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    break;
                }
                // The bomber is placed beyond the viewport before state 28 starts moving it
                // upward.
                Bomber.State = 1;
                Bomber.StateStartTime = Time;
                PlaceBomberBeyondViewport();
                State = 28;
                StateStartTime = Time;
                UpdateState();
                return;
            case 28:
                {
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    // Y decreases, so the bomber climbs the screen at the bombing cut-scene speed
                    // each tick. Skip puts it straight at the top edge of the viewport.
                    CutScene_fBomberRelPosY -= Script.Bombing_fBomberCutSceneSpeed;
                    if (Skip) {
                        CutScene_fBomberRelPosY = Global.FixedFromInt(ViewportRelMinY);
                    }
                    Bomber.SetHullPos(RefCamPosX, RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    // MigPosY is read after SetHullPos, so it reflects this tick's hull position.
                    int BomberMigPosY = Bomber.MigPosY;
                    int HeroPosY = CutScene_Mig1PosY;
                    // The bomber has reached the hero: snap it so the captured mig lines up
                    if (BomberMigPosY <= HeroPosY) {
                        // HeroPosY - MigPosY is zero or negative, so this moves the bomber back by
                        // its overshoot. A Mig slot at 95 against the hero at 100 moves the bomber
                        // 5 pixels down, so the slot sits exactly on the hero.
                        CutScene_fBomberRelPosY += Global.FixedFromInt(HeroPosY - Bomber.MigPosY);
                        State = 29;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    break;
                }
            case 29:
                // Skip makes the compared value equal the duration, so the capture ends at once.
                // ElapsedTime itself is left unchanged.
                if ((Skip ? AM.BomberHull_CaptureMigDuration : ElapsedTime) == AM.BomberHull_CaptureMigDuration) {
                    State = 30;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                Bomber.SetHullPos(RefCamPosX, RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                // The captured Mig now follows the bomber's Mig slot instead of the hero
                // animation.
                CutScene_Mig1PosX = Bomber.MigPosX;
                CutScene_Mig1PosY = Bomber.MigPosY;
                break;
            case 30:
                CutScene_fBomberRelPosY += Script.Bombing_fBomberCutSceneSpeed;
                if (Skip) {
                    PlaceBomberBeyondViewport();
                }
                Bomber.SetHullPos(RefCamPosX, RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                // The bomber counts as gone once the top of its shadow, ShadowPosY +
                // BomberShadow_MinY, reaches the bottom of the viewport.
                if (Bomber.ShadowPosY + AM.BomberShadow_MinY >= RefViewportMaxY) {
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    State = 31;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 31:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    Bomber.State = 1;
                    Bomber.StateStartTime = Time;
                    // The hull is parked at the sentinel, so state 32 only moves the shadow.
                    Bomber.HullPosX = Integer.MIN_VALUE;
                    Bomber.HullPosY = Integer.MIN_VALUE;
                    // Sampling at position 0,0 gives the marker as an offset from the camera,
                    // which is then used as the shadow's relative X and target Y.
                    AnimPlayer.SetPos(0, 0);
                    AnimPlayer.GetMarkerPos(AM.BomberBombing, AM.BomberBombing_Shadow, 0);
                    CutScene_BomberShadowRelPosX = Global.Res1;
                    CutScene_fBomberShadowTargetRelPosY = Global.FixedFromInt(Global.Res2);
                    // The shadow starts with its top edge on the bottom of the viewport, the same
                    // line state 30 used to decide the bomber had left.
                    CutScene_fBomberShadowRelPosY = Global.FixedFromInt(ViewportRelMaxY - AM.BomberShadow_MinY);
                    State = 32;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 32:
                CutScene_fBomberShadowRelPosY -= Script.Bombing_fBomberCutSceneSpeed;
                if (Skip) {
                    // Skip is cleared here, ending the skip chain through the bomber's arrival and
                    // departure.
                    Skip = false;
                    CutScene_fBomberShadowRelPosY = CutScene_fBomberShadowTargetRelPosY;
                }
                if (CutScene_fBomberShadowRelPosY <= CutScene_fBomberShadowTargetRelPosY) {
                    Bomber.State = 9;
                    Bomber.StateStartTime = Time;
                    // This branch does not set State itself. The state that runs in the recursive
                    // call is whatever State holds after StartBombingTutorial.
                    StartBombingTutorial();
                    UpdateState();
                    return;
                }
                Bomber.ShadowPosX = RefCamPosX + CutScene_BomberShadowRelPosX;
                Bomber.ShadowPosY = RefCamPosY + Global.RoundFixed(CutScene_fBomberShadowRelPosY);
                Bomber.DirIndex = 1;
                break;
            case 33:
                if (Skip) {
                    CutScene_AliveTankPosY = RefCamPosY;
                }
                // The tank counts as arrived once its Y is at or above the camera reference.
                if (CutScene_AliveTankPosY <= RefCamPosY) {
                    StartSpeech(26);
                    State = 34;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 34:
                if (HasSpeech()) {
                    MoveBombingTutorialTank();
                    break;
                }
                State = 35;
                StateStartTime = Time;
                UpdateState();
                return;
            case 35:
                Bomber.fCrosshairRelPosX += Script.Bombing_fCrosshairSpeed;
                if (Skip) {
                    Bomber.fCrosshairRelPosX = Global.FixedFromInt(CutScene_AliveTankPosX - RefCamPosX);
                }
                // The crosshair is clamped to the tank's X, so it never ends past the target
                // whatever the per-tick speed.
                if (Bomber.fCrosshairRelPosX >= Global.FixedFromInt(CutScene_AliveTankPosX - RefCamPosX)) {
                    Bomber.fCrosshairRelPosX = Global.FixedFromInt(CutScene_AliveTankPosX - RefCamPosX);
                    StartSpeech(29);
                    State = 36;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                MoveBombingTutorialTank();
                break;
            case 36:
                if (HasSpeech()) {
                    MoveBombingTutorialTank();
                    break;
                }
                Bomber.DropBomb = true;
                // State 37 has no case in this switch. From here on, this method only runs the
                // dead-tank check until State changes.
                State = 37;
                StateStartTime = Time;
                UpdateState();
                return;
            case 38:
                {
                    // UpdateScraps returns the new head of the scrap list, or -1 once it is empty.
                    // The field and the local hold the same index, so Skip frees the current list.
                    int ScrapsHeadIndex = CutScene_DeadTankScrapsHeadIndex = UpdateScraps(CutScene_DeadTankScrapsHeadIndex);
                    if (Skip) {
                        FreeScraps(ScrapsHeadIndex);
                        CutScene_DeadTankScrapsHeadIndex = -1;
                    }
                    if (CutScene_DeadTankScrapsHeadIndex == -1) {
                        StartSpeech(30);
                        State = 39;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    break;
                }
            case 39:
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                // The crosshair offset returns to 0,0 when the bombing tutorial ends.
                Bomber.fCrosshairRelPosX = 0;
                Bomber.fCrosshairRelPosY = 0;
                ExitLoop();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 40:
                CutScene_fBomberRelPosY -= Script.Paratrooper_fBomberCutSceneSpeed;
                if (Skip) {
                    CutScene_fBomberRelPosY = CutScene_fBomberTargetRelPosY;
                }
                if (CutScene_fBomberRelPosY <= CutScene_fBomberTargetRelPosY) {
                    Bomber.State = 8;
                    Bomber.StateStartTime = Time;
                    StartSpeech(31);
                    State = 41;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                // X here follows GetPathStartX(CamPathOffset) instead of the camera reference,
                // unlike the other bomber placements.
                Bomber.SetHullPos(GetPathStartX(CamPathOffset) + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 3);
                break;
            case 41:
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                ExitLoop();
                // The bomber's shooting is timed from the tick the cut-scene ends.
                Bomber.ShootStartTime = Time;
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 42:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    State = 43;
                    StateStartTime = CurTime;
                    UpdateState();
                    return;
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                break;
            case 43:
                if (Skip) {
                    ElapsedTime = AM.BomberHull_ReleaseMigDuration;
                    // StateStartTime is moved back by the same duration, so Time - StateStartTime
                    // agrees with the forced ElapsedTime.
                    StateStartTime = Time - AM.BomberHull_ReleaseMigDuration;
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                CutScene_Mig1PosX = Bomber.MigPosX;
                CutScene_Mig1PosY = Bomber.MigPosY;
                // The Mig's offset from the camera is kept so that state 44 can hold it at the
                // same place on screen while the camera moves.
                CutScene_Mig1RelPosX = Bomber.MigPosX - RefCamPosX;
                CutScene_Mig1RelPosY = Bomber.MigPosY - RefCamPosY;
                if (ElapsedTime == AM.BomberHull_ReleaseMigDuration) {
                    StartSpeech(33);
                    State = 44;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 44:
                CutScene_Mig1PosX = RefCamPosX + CutScene_Mig1RelPosX;
                CutScene_Mig1PosY = RefCamPosY + CutScene_Mig1RelPosY;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    break;
                }
                Bomber.State = 2;
                Bomber.StateStartTime = Time;
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 45:
                if (Skip) {
                    EndDrift();
                }
                CutScene_Mig1PosX = RefCamPosX + Global.RoundFixed(fDriftRelPosX);
                CutScene_Mig1PosY = RefCamPosY + Global.RoundFixed(fDriftRelPosY);
                if (DriftState == 2) {
                    StartSpeech(36);
                    State = 46;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                break;
            case 46:
                if (HasSpeech()) {
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    break;
                }
                // This hands over to 47 with a break instead of a return, so the dead-tank check
                // below runs again after the recursive call.
                SmoothlyChangeCamSpeed(Script.Bomber_fCameraChaseSpeed, 100);
                State = 47;
                StateStartTime = Time;
                UpdateState();
                break;
            case 47:
                CutScene_fBomberRelPosY += Script.Bomber_fCutSceneSpeed;
                if (Skip) {
                    PlaceBomberBeyondViewport();
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Bomber.ShadowPosY + AM.BomberShadow_MinY >= RefViewportMaxY) {
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    // When the bomber is gone, the hero is shown with shooting disabled and is
                    // told to leave.
                    Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                    Hero.DisableShoot();
                    Hero.Leave();
                    State = 48;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                // Meteors reach 200 over the first 100 ticks of the departure and then stay there.
                if (ElapsedTime < 100) {
                    DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                } else {
                    DesiredNumMeteors = 200;
                }
                WantEnergyLines = true;
                break;
            case 48:
                if (Skip) {
                    Skip = false;
                    ExitSuccess();
                }
                DesiredNumMeteors = 200;
                WantEnergyLines = true;
                break;
            case 49:
                // States 49, 50 and 51 differ only in the speech they start; all three go on to
                // 52.
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(39);
                    State = 52;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 50:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(40);
                    State = 52;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 51:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(41);
                    State = 52;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 52:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_ShakeDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_ShakeDuration) {
                    if (HasSpeech()) {
                        State = 52;
                    } else {
                        State = 53;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_ShakeStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 53:
                if (Skip) {
                    Skip = false;
                    // Skip is cleared here, so a skip that began in the entry or shake ends with
                    // this departure.
                    ElapsedTime = AM.BomberEncounter_LeaveDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_LeaveDuration) {
                    ExitLoop();
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    // Shooting is enabled again when the bomber leaves.
                    Hero.EnableShoot();
                    State = 0;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_LeaveStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 54:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(47);
                    State = 55;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 55:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_ShakeDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_ShakeDuration) {
                    if (HasSpeech()) {
                        State = 55;
                    } else {
                        State = 56;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_ShakeStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 56:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_LeaveDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_LeaveDuration) {
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    State = 57;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_LeaveStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 57:
                if (Skip) {
                    ElapsedTime = 100;
                }
                if (ElapsedTime == 100) {
                    StartSpeech(48);
                    State = 58;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                WantEnergyLines = true;
                break;
            case 58:
                if (Skip) {
                    Skip = false;
                    ExitSuccess();
                }
                if (!HasSpeech()) {
                    // Hero.Leave is called on every tick after the speech ends.
                    Hero.Leave();
                }
                DesiredNumMeteors = 200;
                WantEnergyLines = true;
                break;
            case 59:
                if (Skip) {
                    ElapsedTime = 200;
                }
                if (ElapsedTime == 200) {
                    State = 60;
                    StateStartTime = CurTime;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                // This state lasts 200 ticks, so the hero time is clamped to the last time state
                // 13 samples, in case the animation is shorter.
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, Math.min(ElapsedTime, AM.Hero2Enter2_Duration - 1));
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, 200);
                if (ElapsedTime == 0) {
                    FillViewportWithMeteors();
                }
                WantEnergyLines = true;
                break;
            case 60:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    StartSpeech(49);
                    State = 61;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 61:
                if (HasSpeech()) {
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    break;
                }
                State = 62;
                StateStartTime = Time;
                UpdateState();
                return;
            case 62:
                if (Skip) {
                    ElapsedTime = 100;
                }
                if (ElapsedTime == 100) {
                    Bomber.State = 1;
                    Bomber.StateStartTime = Time;
                    AnimPlayer.SetPos(0, 0);
                    // The marker is sampled at the origin, so CutScene_BomberRelPosX and the
                    // target Y are offsets from the camera.
                    AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
                    CutScene_BomberRelPosX = Global.Res1;
                    CutScene_fBomberTargetRelPosY = Global.FixedFromInt(Global.Res2);
                    PlaceBomberBeyondViewport();
                    State = 63;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                WantEnergyLines = true;
                break;
            case 63:
                {
                    CutScene_fBomberRelPosY -= Script.Bomber_fCutSceneSpeed;
                    if (Skip) {
                        CutScene_fBomberRelPosY = CutScene_fBomberTargetRelPosY;
                    }
                    int fBomberRelPosY = CutScene_fBomberRelPosY;
                    int fBomberTargetRelPosY = CutScene_fBomberTargetRelPosY;
                    if (fBomberRelPosY <= fBomberTargetRelPosY) {
                        // The bomber is snapped to the target so it stops exactly there, whatever
                        // the per-tick speed.
                        CutScene_fBomberRelPosY = fBomberTargetRelPosY;
                        StartSpeech(50);
                        State = 64;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    // The meteor fade runs only over the first 200 ticks. After that, the reset at
                    // the top keeps the count at 0.
                    if (ElapsedTime < 200) {
                        DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, 200);
                        WantEnergyLines = true;
                    }
                    break;
                }
            case 64:
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    break;
                }
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                Bomber.State = 3;
                Bomber.StateStartTime = Time;
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 65:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    StartSpeech(52);
                    State = 66;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 66:
                if (Skip) {
                    Skip = false;
                    ExitSuccess();
                }
                if (HasSpeech()) {
                    break;
                }
                Hero.Leave();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            default:
                break;
        }
        // Forget the dead tank once it is off screen and its scraps are gone
        int DeadTankPosX = CutScene_DeadTankPosX;
        // Integer.MIN_VALUE marks that there is no dead tank to track.
        if (DeadTankPosX != Integer.MIN_VALUE) {
            // Visibility is tested on the tank's vis box, given as offsets from the tank position.
            boolean Visible = RectOverlapsRealViewport(DeadTankPosX + AM.TankBaseMove1_VisBoxMinX,
                    CutScene_DeadTankPosX + AM.TankBaseMove1_VisBoxMaxX,
                    CutScene_DeadTankPosY + AM.TankBaseMove1_VisBoxMinY,
                    CutScene_DeadTankPosY + AM.TankBaseMove1_VisBoxMaxY);
            // HasScraps is 1 while the dead tank still has a scrap list, and 0 otherwise.
            int HasScraps = CutScene_DeadTankScrapsHeadIndex != -1 ? 1 : NoScraps;
            if (!Visible && HasScraps == 0) {
                CutScene_DeadTankPosX = Integer.MIN_VALUE;
                CutScene_DeadTankPosY = Integer.MIN_VALUE;
            }
        }
    }

	//******************************************************************************

	static void StartBombingTutorial() {
		// X is the midpoint of RefCamPosX and RefViewportMaxX.
		CutScene_AliveTankPosX = (RefCamPosX + RefViewportMaxX) >> 1;
		CutScene_AliveTankPosY = RefViewportMaxY - AM.TankBaseMove1_MoveCellMinX;
		CutScene_AliveTankMoveTime = 0;
		State = 33;
		StateStartTime = Time;
	}

	static void MoveBombingTutorialTank() {
		CutScene_AliveTankPosY = RefCamPosY;
		CutScene_AliveTankMoveTime++;
	}

	static void DestroyBombingTutorialTank() {
		// Only acts in state 37. The alive tank's position and animation time move to the dead
		// tank, then the alive one is hidden with the sentinel.
		if (State == 37) {
			CutScene_DeadTankPosX = CutScene_AliveTankPosX;
			CutScene_DeadTankPosY = CutScene_AliveTankPosY;
			CutScene_DeadTankMoveTime = CutScene_AliveTankMoveTime;
			CutScene_AliveTankPosX = Integer.MIN_VALUE;
			CutScene_AliveTankPosY = Integer.MIN_VALUE;
			// Scraps are chained from the previous head index, and the returned value becomes the
			// new head.
			CutScene_DeadTankScrapsHeadIndex = AddDeathScraps(CutScene_DeadTankScrapsHeadIndex, 0, 0);
			State = 38;
			StateStartTime = Time;
		}
	}

	static void SetCamSpeedFromBar() {
		// Global.Res3 and Res4 must be set before the call. A difference of 50 gives a speed of 5.
		fCamSpeed = Global.DivInt(Global.Res4 - Global.Res3, 10);
	}

	static void StartDrift(int fStartRelPosX, int fStartRelPosY, int fTargetRelPosX, int fTargetRelPosY, int fSpeed) {
		DriftState = 1;
		fDriftRelPosX = fStartRelPosX;
		fDriftRelPosY = fStartRelPosY;
		fDriftTargetRelPosX = fTargetRelPosX;
		fDriftTargetRelPosY = fTargetRelPosY;
		fDriftSpeed = fSpeed;
		// CalcVel leaves the per-step velocity in Global.Res1/Res2, which are read straight after.
		CalcVel(
			Global.RoundFixed(fTargetRelPosX - fStartRelPosX),
			Global.RoundFixed(fTargetRelPosY - fStartRelPosY),
			fSpeed
		);
		fDriftVelX = Global.Res1;
		fDriftVelY = Global.Res2;
	}

	static void UpdateDrift() {
		if (DriftState == 1) {
			// Done in long because squaring fixed-point differences can overflow int.
			long RelDx = fDriftTargetRelPosX - fDriftRelPosX;
			long RelDy = fDriftTargetRelPosY - fDriftRelPosY;
			long Distance2 = RelDx * RelDx + RelDy * RelDy;
			// Stops once the target is within one step and snaps to it, so the drift never
			// overshoots.
			if (Distance2 <= (long)fDriftSpeed * fDriftSpeed) {
				EndDrift();
			} else {
				fDriftRelPosX += fDriftVelX;
				fDriftRelPosY += fDriftVelY;
			}
		}
	}

	static void EndDrift() {
		if (DriftState == 1) {
			fDriftRelPosX = fDriftTargetRelPosX;
			fDriftRelPosY = fDriftTargetRelPosY;
			DriftState = 2;
		}
	}

	static void StopDrift() {
		DriftState = 0;
	}

	static void FillViewportWithMeteors() {
		// Runs enough updates for the minimum meteor speed to cross the viewport height.
		for (
			int i = Global.FixedFromInt(ViewportRelMaxY - ViewportRelMinY) / Script.Portal_fMinMeteorSpeed;
			i-- > 0;
		) {
			UpdateMeteors();
		}
	}

	static void PlaceBomberBeyondViewport() {
		CutScene_fBomberRelPosY = Global.FixedFromInt(ViewportRelMaxY - AM.BomberShadow_MinY
			+ (Script.ShadowOffsetY >> 1));
	}

	static void ExitSuccess() {
		Exit = true;
	}

	static void ExitSuccessCHEAT() {
		Exit = true;
	}

	//******************************************************************************

	static void EnableSlowMo(int Duration) {
		SlowMoMode = true;
		SlowMoStartTime = Time;
		SlowMoDuration = Duration;
	}

	static void DisableSlowMo() {
		SlowMoMode = false;
	}

	static int GetHUDButton1Id() {
		// States 20 and 39 show id 3, and these are the two states RepeatButtonActivated handles.
		return
			State == 0 || State == 23
				?
					ShopIsAvail()
						? 1
						: 0
				:
					State == 20
						?
							3
							:
							State == 39
								?
									3
									:
									2
		;
	}

	static boolean ShopIsAvail() {
		return
			(Game.isProductSupported(0)
				|| Game.isProductSupported(1)
				|| Game.isProductSupported(4)
				|| Game.isProductSupported(2)
				|| Game.isProductSupported(3)
				|| Game.isProductSupported(5)
				|| Game.isProductSupported(6)
				|| Game.isProductSupported(7))
			&& PlayMode == 0 && Game.GameMode != 3
		;
	}

	static int GetHUDButton2Id() {
		// Speech takes priority over the hero-mode button.
		return
			HasSpeech()
				?
					5
				:
					PlayMode == 0
						?
							4
							:
							0
		;
	}

	static void SkipButtonActivated() {
		ExitSpeech();
		Skip = true;
	}

	static void RepeatButtonActivated() {
		switch (State) {
			case 20:
				ExitSpeech();
				StartSpeech(12);
				State = 16;
				break;

			// The crosshair is recentred before the tutorial restarts in state 33.
			case 39:
				ExitSpeech();
				Bomber.fCrosshairRelPosX = 0;
				Bomber.fCrosshairRelPosY = 0;
				StartBombingTutorial();
				break;
		}
	}

	static void UltimateButtonActivated() {
		Hero.UseUltimate = true;
	}

	static void KeyDown(int Key) {
		Hero.KeyDown(Key);
		Bomber.KeyDown(Key);
	}

	static void PointerDown() {
		CalcPointerRelPos();
		fDragStartPointerRelPosX = fPointerRelPosX;
		fDragStartPointerRelPosY = fPointerRelPosY;
		switch (PlayMode) {
			case 0:
				Hero.PointerDown();
				break;

			case 1:
			case 2:
				Bomber.PointerDown();
				break;
		}
	}

	static void PointerDrag() {
		// Integer.MIN_VALUE means no drag is active. A drag or release without a preceding
		// PointerDown is ignored.
		if (fDragStartPointerRelPosX != Integer.MIN_VALUE) {
			CalcPointerRelPos();
			switch (PlayMode) {
				case 0:
					Hero.PointerDrag();
					break;

				case 1:
				case 2:
					Bomber.PointerDrag();
					break;
			}
		}
	}

	static void PointerUp() {
		if (fDragStartPointerRelPosX != Integer.MIN_VALUE) {
			try {
				CalcPointerRelPos();
				switch (PlayMode) {
					case 0:
						Hero.PointerUp();
						break;

					case 1:
					case 2:
						Bomber.PointerUp();
						break;
				}
			}
			finally {
				// Cleared in finally so a throwing handler cannot leave the drag stuck active.
				fDragStartPointerRelPosX = fDragStartPointerRelPosY = Integer.MIN_VALUE;
			}
		}
	}

	/**
	 * Linear map from scaled screen coordinates to viewport-relative ones. With scaled X 0..200,
	 * relative X -100..100 and the pointer at 50, the result is (-100*150 + 100*50) / 200 = -50.
	 */
	static void CalcPointerRelPos() {
		fPointerRelPosX =
			Global.DivInt(
				(
					ViewportRelMinX * (ScaledViewportMaxX - Kbd.PointerRealX)
					+ ViewportRelMaxX * (Kbd.PointerRealX - ScaledViewportMinX)
				),
				ScaledViewportMaxX - ScaledViewportMinX
			)
		;
		fPointerRelPosY =
			Global.DivInt(
				(
					ViewportRelMinY * (ScaledViewportMaxY - Kbd.PointerRealY)
					+ ViewportRelMaxY * (Kbd.PointerRealY - ScaledViewportMinY)
				),
				ScaledViewportMaxY - ScaledViewportMinY
			)
		;
	}

	static void EnumPlayerCollGeom() {
		switch (PlayMode) {
			case 0:
				Hero.EnumCollGeom();
				break;

			case 1:
				Bomber.EnumCollGeom();
				break;
		}
	}

	static void EnumEnemyCollGeom() {
		// The bomber counts as an enemy only in hero mode. After each group, ExitEnumCollGeom can
		// end the enumeration early.
		if (PlayMode == 0) {
			Bomber.EnumCollGeom();
			if (ExitEnumCollGeom()) {
				return;
			}
		}
		Cyclop.EnumCollGeom();
		if (ExitEnumCollGeom()) {
			return;
		}
		Spider.EnumCollGeom();
		if (ExitEnumCollGeom()) {
			return;
		}
		EnumUnitsCollGeom(true);
		if (ExitEnumCollGeom()) {
			return;
		}
		EnumTrainsCollGeom();
		if (ExitEnumCollGeom()) {
			return;
		}
		EnumThingsCollGeom();
	}

	//******************************************************************************

	static void Paint() {
		PaintViewport();
	}

	static void ResetClip() {
		Global.Graphics2D.setClip(0, 0, Global.Graphics2DWidth, Global.Graphics2DHeight);
	}



	/**
	 * Calls run in draw order, and each one paints over the ones before. Reordering changes which
	 * layer covers which.
	 */
	static void PaintViewport() {
		// Painting errors are ignored
		try {
			// The camera is centred. With a width of 176, the left edge is RealCamPosX - 88.
			Graphics2DMinX = RealCamPosX - (Global.Graphics2DWidth >> 1);
			Graphics2DMaxX = Graphics2DMinX + Global.Graphics2DWidth;
			Graphics2DMinY = RealCamPosY - (Global.Graphics2DHeight >> 1);
			Graphics2DMaxY = Graphics2DMinY + Global.Graphics2DHeight;

			TowerShownLightIndex = -1;

			PaintWater();
			PaintTunnel();
			AnimPlayer.SetPos(- Graphics2DMinX, - Graphics2DMinY);
			int ModelsMinZ = MapInfo.ModelsMinZ;
			// Visible bounds at depth ModelsMinZ under perspective. With Camera_PosZ 100,
			// ModelsMinZ 20 and ViewportRelMinX -120, the offset is -120*80/100 = -96.
			VisMinX = RealCamPosX + ViewportRelMinX * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			VisMaxX = RealCamPosX + ViewportRelMaxX * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			VisMinY = RealCamPosY + ViewportRelMinY * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			VisMaxY = RealCamPosY + ViewportRelMaxY * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			PaintUnits(Units1Start, Units2Start);
			PaintUnitScraps(Units1Start, Units2Start);
			PaintFlats(ShapeLayer1PileOffset, 0, 0, 0);
			PaintUnits(Units2Start, Units3Start);
			PaintThings(Things1Start, Things2Start);
			PaintCutSceneItems2();
			PaintTrains();
			PaintUnitScraps(Units2Start, Units3Start);
			PaintThingScraps(Things1Start, Things2Start);
			PaintTrainScraps();
			Cyclop.Paint();
			Spider.Paint();
			// Shadow masks for layers 2 and 3 are built before any of those layers is painted.
			if (UseMask) {
				ResetMask();
				CalcShadowMask(ShapeLayer2PileOffset, 0, 0, 0);
				CalcShadowMask(ShapeLayer3PileOffset, 0, 0, 0);
			}
			PaintFlats(ShapeLayer2PileOffset, 0, 0, 0);
			PaintThings(Things2Start, ThingsEnd);
			PaintThingScraps(Things2Start, ThingsEnd);
			PaintMeteors(0);
			PaintTankerTailShadow();
			PaintUnitsShadows(Units3Start, UnitsEnd);
			PaintCutSceneItems3Shadows();
			PaintBonusShadows();
			// The hero shadow is normally under the bomber. In bomber state 7 it is drawn after
			// the bomber so it lands on top.
			if (Bomber.State != 7) {
				Hero.PaintShadow();
			}
			Bomber.Paint();
			if (Bomber.State == 7) {
				Hero.PaintShadow();
			}
			PaintTankerTail();
			PaintUnits(Units3Start, UnitsEnd);
			PaintCutSceneItems3();
			PaintUnitScraps(Units3Start, UnitsEnd);
			Bomber.PaintBlasts();
			PaintUltimateBlastLayer1();
			Hero.Paint();
			PaintScraps(CamScrapsHeadIndex, RefCamPosX, RefCamPosY);
			PaintMeteors(1);
			PaintBullets();
			PaintBonusBodies();
			PaintTankerWing();
			PaintFlats(ShapeLayer3PileOffset, 0, 0, 0);
			PaintTunnelMeteors();
			PaintEnergyLines();
			PaintZone();
			PaintUltimateBlastLayer2();
			Bomber.PaintTargets();
			Bomber.PaintBombs();
			Bomber.PaintCrosshair();
			HasMask = false;
			PaintGoalUnitFrames();
			PaintObstacleAlerts();
			// Comes last so the black border covers everything drawn outside the real viewport.
			Global.Graphics2D.setColor(0x000000);
			Global.PaintRectOutside(
				RealViewportMinX - Graphics2DMinX,
				RealViewportMaxX - Graphics2DMinX,
				RealViewportMinY - Graphics2DMinY,
				RealViewportMaxY - Graphics2DMinY
			);
		}
		catch (Exception e) { }
	}

	static void PaintCutSceneItems2() {
		// Integer.MIN_VALUE in a cut-scene X coordinate means that item is absent.
		if (CutScene_DeadTankPosX != Integer.MIN_VALUE) {
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate(CutScene_DeadTankPosX, CutScene_DeadTankPosY);
			PaintTankBase(4, CutScene_DeadTankMoveTime);
			PaintFireHole();
			AnimPlayer.RestoreTransform();
			PaintScraps(CutScene_DeadTankScrapsHeadIndex, CutScene_DeadTankPosX, CutScene_DeadTankPosY);
		}
		if (CutScene_AliveTankPosX != Integer.MIN_VALUE) {
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate(CutScene_AliveTankPosX, CutScene_AliveTankPosY);
			PaintTankBase(4, CutScene_AliveTankMoveTime);
			AnimPlayer.Rotate(1);
			AnimPlayer.Paint(AM.MortarGunShoot1, 1000);
			AnimPlayer.RestoreTransform();
		}
	}

	static void PaintCutSceneItems3Shadows() {
		if (CutScene_Mig1PosX != Integer.MIN_VALUE) {
			Hero.PaintMigShadow(CutScene_Mig1PosX, CutScene_Mig1PosY);
		}
		if (CutScene_Mig2PosX != Integer.MIN_VALUE) {
			Hero.PaintMigShadow(CutScene_Mig2PosX, CutScene_Mig2PosY);
		}
		if (CutScene_Mig3PosX != Integer.MIN_VALUE) {
			Hero.PaintMigShadow(CutScene_Mig3PosX, CutScene_Mig3PosY);
		}
		if (CutScene_RedAlien1PosX != Integer.MIN_VALUE) {
			// Alien 1 uses variant 1 only in state 5, which matches PaintCutSceneItems3.
			PaintRedAlienShadow(CutScene_RedAlien1PosX, CutScene_RedAlien1PosY, State == 5 ? 1 : 3);
		}
		if (CutScene_RedAlien2PosX != Integer.MIN_VALUE) {
			PaintRedAlienShadow(CutScene_RedAlien2PosX, CutScene_RedAlien2PosY, 1);
		}
		if (CutScene_RedAlien3PosX != Integer.MIN_VALUE) {
			PaintRedAlienShadow(CutScene_RedAlien3PosX, CutScene_RedAlien3PosY, 1);
		}
	}

	static void PaintCutSceneItems3() {
		if (CutScene_Mig1PosX != Integer.MIN_VALUE) {
			switch (State) {
				case 17:
				case 19: {
					int StateDuration = 0;
					int MaxDirIndex = 5;
					switch (State) {
						case 17:
							StateDuration = AM.TankerTutorial_ConnectDuration;
							break;

						case 19:
							StateDuration = AM.TankerTutorial_DisconnectDuration;
							break;
					}
					// Roll the mig in and back out over the connect/disconnect duration
					int Step = (Time - StateStartTime) * MaxDirIndex / StateDuration;
					int DirIndex = 0;
					if (Step < MaxDirIndex - 2) {
						DirIndex = Step + 1;
					} else {
						DirIndex = MaxDirIndex - Step;
					}
					// Disconnecting rolls the same way but mirrored.
					if (State == 19) {
						DirIndex = - DirIndex;
					}
					Hero.PaintMig(CutScene_Mig1PosX, CutScene_Mig1PosY, DirIndex);
					break;
				}

				case 29:
				case 43:
					break;

				default:
					Hero.PaintMig(CutScene_Mig1PosX, CutScene_Mig1PosY, 0);
					break;
			}
		}
		if (CutScene_Mig2PosX != Integer.MIN_VALUE) {
			Hero.PaintMig(
				CutScene_Mig2PosX,
				CutScene_Mig2PosY,
				CutScene_MigsRollStartTime == - 1 ? 0 : CalcSawFunc(3, Time - CutScene_MigsRollStartTime, 2)
			);
		}
		if (CutScene_Mig3PosX != Integer.MIN_VALUE) {
			Hero.PaintMig(
				CutScene_Mig3PosX,
				CutScene_Mig3PosY,
				CutScene_MigsRollStartTime == - 1 ? 0 : - CalcSawFunc(3, Time - CutScene_MigsRollStartTime, 2)
			);
		}
		if (CutScene_RedAlien1PosX != Integer.MIN_VALUE) {
			PaintRedAlien(CutScene_RedAlien1PosX, CutScene_RedAlien1PosY, State == 5 ? 1 : 3);
		}
		if (CutScene_RedAlien2PosX != Integer.MIN_VALUE) {
			PaintRedAlien(CutScene_RedAlien2PosX, CutScene_RedAlien2PosY, 1);
		}
		if (CutScene_RedAlien3PosX != Integer.MIN_VALUE) {
			PaintRedAlien(CutScene_RedAlien3PosX, CutScene_RedAlien3PosY, 1);
		}
	}

	/**
	 * Triangle wave over Time / StepDuration with a period of Max * 4 steps. With Max 3 it yields
	 * 0,1,2,3,2,1,0,-1,-2,-3,-2,-1 and then repeats. A negative Time gives a negative Java
	 * remainder, which is returned unchanged.
	 */
	static int CalcSawFunc(int Max, int Time, int StepDuration) {
		int Period = Max * 4;
		int Result = (Time / StepDuration) % Period;
		if (Result < Max) {
			return Result;
		}
		if (Result < Max * 3) {
			return Max * 2 - Result;
		}
		return Result - Period;
	}

	static void CalcShootTargetPos(int GunPosX, int GunPosY) {
		switch (PlayMode) {
			case 0:
				if (Hero.IsShown()) {
					Global.Res1 = Hero.AbsPosX;
					Global.Res2 = Hero.AbsPosY;
				} else {
					Global.Res1 = GunPosX;
					// When the hero is hidden, the target is 100 units toward lower Y from the
					// gun. Modes other than 0 and 1 leave Res1/Res2 unchanged.
					Global.Res2 = GunPosY - 100;
				}
				break;

			case 1:
				Bomber.CalcShootTargetPos(GunPosX, GunPosY);
				break;
		}
	}

	static void InitWaterTile() {
		AnimPlayer.SetPos(0, 0);
		AnimPlayer.GetRect(AM.WaterTile, AM.WaterTile_Background, 0);
		// The tile is square, and its side comes from the height GetRect leaves in Global.Res2.
		// WaterTileSize stays Integer.MIN_VALUE until this runs.
		WaterTile =
			Image.createImage(
				WaterTileSize = Global.Res2,
				WaterTileSize
			)
		;
		WaterTileGraphics = WaterTile.getGraphics();
	}

	static void InitWater() {
		// Each rect takes four ints, as two coordinate pairs. WaterRectsEnd must be a multiple of
		// 4 and at most Data.length.
		for (int i = 0; i < WaterRectsEnd; i += 4) {
			Global.Read2Coords();
			Data[i + 0] = Global.Res1;
			Data[i + 1] = Global.Res2;
			Global.Read2Coords();
			Data[i + 2] = Global.Res1;
			Data[i + 3] = Global.Res2;
		}
	}

	/**
	 * Water rects fill Data from 0 up to WaterRectsEnd as MinX, MaxX, MinY, MaxY quadruples. Each
	 * one is clipped to the real viewport and covered with whole tiles.
	 */
	static void PaintWater() {
		boolean WaterTileValid = false;
		for (int RectOffset = 0; RectOffset < WaterRectsEnd; RectOffset += 4) {
			int MinX = Data[RectOffset+0];
			int MaxX = Data[RectOffset+1];
			int MinY = Data[RectOffset+2];
			int MaxY = Data[RectOffset+3];
			MinY = Math.max(MinY, RealViewportMinY);
			MaxY = Math.min(MaxY, RealViewportMaxY);
			if (MinY >= MaxY)
				continue;
			MinX = Math.max(MinX, RealViewportMinX);
			MaxX = Math.min(MaxX, RealViewportMaxX);
			if (MinX >= MaxX)
				continue;
			// The tile is regenerated at most once per call, and only when some water rect is
			// visible, so it picks up the current Time.
			if (!WaterTileValid) {
				WaterTileValid = true;
				GenWaterTile();
			}
			// FloorDiv rounds negative coordinates down, so -1 falls in tile -1 rather than tile
			// 0.
			int MinTileI = Global.FloorDiv(MinY, WaterTileSize);
			int MaxTileI = Global.FloorDiv(MaxY, WaterTileSize);
			int MinTileJ = Global.FloorDiv(MinX, WaterTileSize);
			int MaxTileJ = Global.FloorDiv(MaxX, WaterTileSize);
			for (int TileI = MinTileI; TileI <= MaxTileI; TileI++) {
				int RowY = WaterTileSize*TileI;
				for (int TileJ = MinTileJ; TileJ <= MaxTileJ; TileJ++) {
					int RowX = WaterTileSize*TileJ;
					// World Y grows upward and screen Y downward, so a tile's top screen edge is
					// its highest world Y, RowY+WaterTileSize.
					Global.Graphics2D.drawImage(WaterTile, RowX-Graphics2DMinX, Graphics2DMaxY-(RowY+WaterTileSize), Graphics.LEFT|Graphics.TOP);
				}
			}
		}
		if (WaterTileValid) {
			ResetClip();
		}
	}

	static void GenWaterTile() {
		Graphics SavedGraphics2D = Global.Graphics2D;
		int SavedGraphics2DWidth = Global.Graphics2DWidth;
		int SavedGraphics2DHeight = Global.Graphics2DHeight;
		// Global.Graphics2D is swapped so AnimPlayer paints into the tile, and the finally
		// restores the previous target even if painting throws.
		try {
			Global.Graphics2D = WaterTileGraphics;
			Global.Graphics2DWidth = WaterTileSize;
			Global.Graphics2DHeight = WaterTileSize;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.Paint(AM.WaterTile, Time);
		} finally {
			Global.Graphics2D = SavedGraphics2D;
			Global.Graphics2DWidth = SavedGraphics2DWidth;
			Global.Graphics2DHeight = SavedGraphics2DHeight;
		}
	}

	static void MarkAnimsForWater() {
		if (WaterRectsEnd > 0) {
			AnimPlayer.Mark(AM.WaterTile, 1);
		}
	}











	// Shape kind is in the low 3 bits of the header: 0 picture, 1 filled rect, 2 model,
	// 3 transformed sub-pile, 4 elevated sub-pile
	static void InitShapes() {
		// The stream holds the three layer pile offsets first, then the piles, then the shape
		// extras.
		ShapeLayer1PileOffset = Global.ReadUnsignedShort();
		ShapeLayer2PileOffset = Global.ReadUnsignedShort();
		ShapeLayer3PileOffset = Global.ReadUnsignedShort();
		int Offset = PilesStartOffset;
		while (Offset < PilesEndOffset) {
			// Record sizes are 8 ints for kind 0, 6 for kind 1, 8 for kinds 2 and 3, and 9 for
			// kind 4. Every walker over Data must advance by these same sizes. Slots 1 to 4 hold
			// MinX, MaxX, MinY, MaxY.
			int NumShapesInThisPile = Global.ReadUnsignedShort();  Data[Offset] = NumShapesInThisPile;
			Offset++;
			for (int Index = 0; Index < NumShapesInThisPile; Index++) {
				int h = Global.ReadUnsignedByte();  Data[Offset] = h;
				switch (h & 0x07) {
				case 0:{
					int PicIndex = Global.ReadUnsignedShort();  Data[Offset+5] = PicIndex;
					Global.Read2Coords(); Data[Offset+6] = Global.Res1; Data[Offset+7] = Global.Res2;
					// The sentinel marks a picture as needed, so each distinct picture is counted
					// into LoadProgressMax once, however many shapes use it.
					if (Pics_Image[PicIndex] == null) {
						Pics_Image[PicIndex] = Global.ImageNotCreatedYet;
						Game.LoadProgressMax++;
					}
					Offset += 8;
					break;}
				case 1:{
					Global.Read2Coords(); Data[Offset+1] = Global.Res1; Data[Offset+2] = Global.Res2;
					Global.Read2Coords(); Data[Offset+3] = Global.Res1; Data[Offset+4] = Global.Res2;
					// The three bytes are packed as 0xRRGGBB, the form Graphics.setColor takes, so
					// 0x12, 0x34, 0x56 give 0x123456.
					int Color = (
						(Global.ReadUnsignedByte() << 16) |
						(Global.ReadUnsignedByte() << 8) |
						(Global.ReadUnsignedByte()) );
					Data[Offset+5] = Color;
					Offset += 6;
					break;}
				case 4:{
					Data[Offset+5] = Global.ReadUnsignedShort();
					Data[Offset+6] = Global.ReadShort();
					Global.Read2Coords(); Data[Offset+7] = Global.Res1; Data[Offset+8] = Global.Res2;
					Offset += 9;
					break;}
				case 3:{
					Data[Offset+5] = Global.ReadUnsignedShort();
					Global.Read2Coords(); Data[Offset+6] = Global.Res1; Data[Offset+7] = Global.Res2;
					Offset += 8;
					break;}
				case 2:{
					Data[Offset+5] = Global.ReadUnsignedByte();
					Global.Read2Coords(); Data[Offset+6] = Global.Res1; Data[Offset+7] = Global.Res2;
					Offset += 8;
					break;}
				}
			}
		}
		// Each extra is a byte and a shape index, stored as two ints.
		for (int ShapeExtrasOffset = ShapeExtrasStartOffset; ShapeExtrasOffset < ShapeExtrasEndOffset; ShapeExtrasOffset += 2) {
			int b = Global.ReadUnsignedByte();  Data[ShapeExtrasOffset+0] = b;
			int ShapeIndex = Global.ReadUnsignedShort();  Data[ShapeExtrasOffset+1] = ShapeIndex;
		}
	}

	static void MarkPicTransformsInPile(int PileOffset, int AbsTransformType) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			int h = Data[Offset];
			switch (h & 0x07) {
			case 0:{
				int PicIndex = Data[Offset+5];
				Global.ConcatTransforms(AbsTransformType, ((h >>> 4) & 0x07));
				Offset += 8;
				break;}
			case 1:{
				Offset += 6;
				break;}
			case 4:{
				int PileOffset2 = Data[Offset+5];
				// An elevated sub-pile keeps the parent's transform. Only kind 3 composes its own
				// transform from header bits 4 to 6.
				MarkPicTransformsInPile(PileOffset2, AbsTransformType);
				Offset += 9;
				break;}
			case 3:{
				int PileOffset2 = Data[Offset+5];
				int AbsTransformType2 = Global.ConcatTransforms(AbsTransformType, ((h >>> 4) & 0x07));
				MarkPicTransformsInPile(PileOffset2, AbsTransformType2);
				Offset += 8;
				break;}
			case 2:{
				Offset += 8;
				break;}
			}
		}
	}

	static void StartLoadMarkedPics() {
		LoadPicIndex = 0;
	}
	/**
	 * At most one picture is loaded per call, and the result is 1 once all NumPics slots are
	 * passed, otherwise 0. StartLoadMarkedPics must run first.
	 */
	static int LoadMarkedPic() {
		try {
			for (;;) {
				if (LoadPicIndex == MapInfo.NumPics) {
					LoadPicIndex = Integer.MIN_VALUE;
					return 1;
				}
				if (Pics_Image[LoadPicIndex] == Global.ImageNotCreatedYet) {
					Pics_Image[LoadPicIndex] = Global.LoadImage("/pngs/m"+LoadPicIndex+".png");
					break;
				}
				LoadPicIndex++;
			}
		} catch (Exception e) {
		}
		// A picture whose load throws is still counted and skipped, so one failing file does not
		// stall loading.
		Game.LoadProgress++;
		LoadPicIndex++;
		return 0;
	}

	static void PrecalcPicTransform_Clones(int PicIndex, Image[] Clones, int TransformType) {
		// Only a slot still holding the sentinel gets a transformed copy, so each clone is built
		// once, and the source picture must already be loaded.
		if (Clones[PicIndex] == Global.ImageNotCreatedYet) {
			Image Src = Map.Pics_Image[PicIndex];
			Clones[PicIndex] = Image.createImage(Src, 0, 0, Src.getWidth(), Src.getHeight(), TransformType);
		}
	}

	/**
	 * Every picture must be loaded before this runs, since picture bounds come from the image
	 * width and height.
	 */
	static void CalcShapeBounds() {
		int Offset = PilesStartOffset;
		// Piles are walked in storage order and a sub-pile's bounds are read back through
		// CalcPileBounds, so every pile that a kind 3 or 4 record refers to must lie before that
		// record.
		while (Offset < PilesEndOffset) {
			int NumShapesInThisPile = Data[Offset];
			Offset++;
			for (int Index = 0; Index < NumShapesInThisPile; Index++) {
				int h = Data[Offset];
				switch (h & 0x07) {
				case 0:{
					int PicIndex = Data[Offset+5];
					int x = Data[Offset+6];
					int y = Data[Offset+7];
					Global.TransformBounds(((h >>> 4) & 0x07), x, y, 0, Pics_Image[PicIndex].getWidth(), 0, Pics_Image[PicIndex].getHeight());
					Data[Offset+1] = Global.Res1; Data[Offset+2] = Global.Res2; Data[Offset+3] = Global.Res3; Data[Offset+4] = Global.Res4;
					Offset += 8;
					break;}
				case 1:{
					Offset += 6;
					break;}
				case 4:{
					int PicIndex = Data[Offset+5];
					int z = Data[Offset+6];
					int x = Data[Offset+7];
					int y = Data[Offset+8];
					CalcPileBounds(PicIndex);
					int BoundMinX = Global.Res1;
					int BoundMaxX = Global.Res2;
					int BoundMinY = Global.Res3;
					int BoundMaxY = Global.Res4;
					// Elevated bounds shrink toward the anchor by (Camera_PosZ-z)/Camera_PosZ.
					// With Camera_PosZ 100, z 20 and an edge 50 right of x, the edge ends 40 right
					// of x. The division truncates toward zero.
					BoundMinX = x+((BoundMinX-x)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					BoundMaxX = x+((BoundMaxX-x)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					BoundMinY = y+((BoundMinY-y)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					BoundMaxY = y+((BoundMaxY-y)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					Data[Offset+1] = BoundMinX; Data[Offset+2] = BoundMaxX; Data[Offset+3] = BoundMinY; Data[Offset+4] = BoundMaxY;
					Offset += 9;
					break;}
				case 3:{
					int PicIndex = Data[Offset+5];
					int x = Data[Offset+6];
					int y = Data[Offset+7];
					CalcPileBounds(PicIndex);
					Global.TransformBounds(((h >>> 4) & 0x07), x, y, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
					Data[Offset+1] = Global.Res1; Data[Offset+2] = Global.Res2; Data[Offset+3] = Global.Res3; Data[Offset+4] = Global.Res4;
					Offset += 8;
					break;}
				case 2:{
					Offset += 8;
					break;}
				}
			}
		}
	}

	/**
	 * On an empty pile the result stays Integer.MAX_VALUE/MIN_VALUE, so MinX > MaxX. Slots 1 to 4
	 * of every record are read, so they must already be filled.
	 */
	static void CalcPileBounds(int PileOffset) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		int MinX = Integer.MAX_VALUE;
		int MaxX = Integer.MIN_VALUE;
		int MinY = Integer.MAX_VALUE;
		int MaxY = Integer.MIN_VALUE;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			MinX = Math.min(MinX, Data[Offset+1]);
			MaxX = Math.max(MaxX, Data[Offset+2]);
			MinY = Math.min(MinY, Data[Offset+3]);
			MaxY = Math.max(MaxY, Data[Offset+4]);
			switch (Data[Offset] & 0x07) {
			case 1:{
				Offset += 6;
				break;}
			case 4:{
				Offset += 9;
				break;}
			case 0:
			case 2:
			case 3:{
				Offset += 8;
				break;}
			}
		}
		Global.Res1 = MinX; Global.Res2 = MaxX; Global.Res3 = MinY; Global.Res4 = MaxY;
	}



	static void CalcElevatedGroupPerspectiveBias(int Offset, int AbsTransformType, int x, int y) {
		int z = Data[Offset+6];
		Global.TransformPoint(AbsTransformType, x, y, Data[Offset+7], Data[Offset+8]);
		int ProjX = Global.Res1;
		int ProjY = Global.Res2;
		CalcPerspectiveBias(ProjX, ProjY, z);
	}

	/**
	 * This is the shift an elevated point at height z gets in projection, and Camera_PosZ must
	 * differ from z. With ProjX 60 right of the camera, z 20 and Camera_PosZ 100, the bias is
	 * 60*20/80 = 15.
	 */
	static void CalcPerspectiveBias(int ProjX, int ProjY, int z) {
		Global.Res1 = ((ProjX-RealCamPosX)*z/(Script.Camera_PosZ-z));
		Global.Res2 = ((ProjY-RealCamPosY)*z/(Script.Camera_PosZ-z));
	}

	/**
	 * This inverts the bias from the already shifted point. A point 60 right of the camera at z 20
	 * with Camera_PosZ 100 maps back to 60-12 = 48, and 48 biases forward to 60 again.
	 */
	static void UnprojectPoint(int ProjX, int ProjY, int z) {
		Global.Res1 = (ProjX)-(((ProjX)-RealCamPosX)*z/Script.Camera_PosZ);
		Global.Res2 = (ProjY)-(((ProjY)-RealCamPosY)*z/Script.Camera_PosZ);
	}

	
	static void PaintModels(int PileOffset, int AbsTransformType, int x, int y) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			int h = Data[Offset];
			switch (h & 0x07) {
			case 0:{
				// Bit 7 gates model painting for kinds 0, 3 and 4, while kind 2 records are always
				// tested. For kind 0, slot 5 goes through MapInfo.GetModel.
				if ((h & 0x80) != 0) {
					Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
					if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
						int ModelIndex = Data[Offset+5];
						ModelIndex = MapInfo.GetModel(ModelIndex);
						Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
						int AbsTransformType2 = Global.Res1;
						int x2 = Global.Res2;
						int y2 = Global.Res3;
						Render.PaintModel(ModelIndex, AbsTransformType2, x2, y2);
					}
				}
				Offset += 8;
				break;}
			case 1:{
				Offset += 6;
				break;}
			case 4:{
				if ((h & 0x80) != 0) {
					Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
					if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
						int PileOffset2 = Data[Offset+5];
						// Res1 and Res2 now hold the perspective bias, and the sub-pile is painted
						// with the same transform, its origin shifted by that bias.
						CalcElevatedGroupPerspectiveBias(Offset, AbsTransformType, x, y);
						PaintModels(PileOffset2, AbsTransformType, x+Global.Res1, y+Global.Res2);
					}
				}
				Offset += 9;
				break;}
			case 3:{
				if ((h & 0x80) != 0) {
					Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
					if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
						int PileOffset2 = Data[Offset+5];
						Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
						int AbsTransformType2 = Global.Res1;
						int x2 = Global.Res2;
						int y2 = Global.Res3;
						PaintModels(PileOffset2, AbsTransformType2, x2, y2);
					}
				}
				Offset += 8;
				break;}
			case 2:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
					int ModelIndex = Data[Offset+5];
					Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
					int AbsTransformType2 = Global.Res1;
					int x2 = Global.Res2;
					int y2 = Global.Res3;
					Render.PaintModel(ModelIndex, AbsTransformType2, x2, y2);
				}
				Offset += 8;
				break;}
			}
		}
	}

	static void PaintFlats(int PileOffset, int AbsTransformType, int x, int y) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			int h = Data[Offset];
			switch (h & 0x07) {
			case 0:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				// Copy the bounds out of Global.Res1..Res4 now, because ConcatTransforms below
				// overwrites Res1 to Res3 and the masked paint still needs these screen-space
				// bounds.
				int MinX = Global.Res1;
				int MaxX = Global.Res2;
				int MinY = Global.Res3;
				int MaxY = Global.Res4;
				// Pictures and rects are culled against the real viewport, while sub-piles are
				// culled against the Vis rectangle.
				if (RectOverlapsRealViewport(MinX, MaxX, MinY, MaxY)) {
					// Only when bit 3 is set does ShapeIsShown decide whether the picture is
					// drawn.
					if ((h & 0x08) == 0 || ShapeIsShown(Offset)) {
						int AbsTransformType2 = ((h >>> 4) & 0x07);
						int PicIndex = Data[Offset+5];
						Global.ConcatTransforms(AbsTransformType, x, y, AbsTransformType2, Data[Offset+6], Data[Offset+7]);
						AbsTransformType2 = Global.Res1;
						int x2 = Global.Res2;
						int y2 = Global.Res3;
						if (MapInfo.Pics_IsShadow[PicIndex]) {
							PaintMaskedPicture(PicIndex, AbsTransformType2, x2, y2, MinX, MaxX, MinY, MaxY);
						} else {
							PaintPicture(PicIndex, AbsTransformType2, x2, y2);
						}
					}
				}
				Offset += 8;
				break;}
			case 1:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				int MinX = Global.Res1;
				int MaxX = Global.Res2;
				int MinY = Global.Res3;
				int MaxY = Global.Res4;
				if (RectOverlapsRealViewport(MinX, MaxX, MinY, MaxY)) {
					Global.Graphics2D.setColor(Data[Offset+5]);
					// fillRect takes a top-left corner, so the screen y is Graphics2DMaxY-MaxY.
					Global.Graphics2D.fillRect(MinX-Graphics2DMinX, Graphics2DMaxY-MaxY, MaxX-MinX, MaxY-MinY);
				}
				Offset += 6;
				break;}
			case 4:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
					int PileOffset2 = Data[Offset+5];
					CalcElevatedGroupPerspectiveBias(Offset, AbsTransformType, x, y);
					PaintFlats(PileOffset2, AbsTransformType, x+Global.Res1, y+Global.Res2);
				}
				Offset += 9;
				break;}
			case 3:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
					int PileOffset2 = Data[Offset+5];
					Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
					int AbsTransformType2 = Global.Res1;
					int x2 = Global.Res2;
					int y2 = Global.Res3;
					PaintFlats(PileOffset2, AbsTransformType2, x2, y2);
				}
				Offset += 8;
				break;}
			case 2:{
				Offset += 8;
				break;}
			}
		}
	}

  /**
   * Walks a pile (a count, then records) and removes from the mask whatever its shapes cover: the
   * mask rects of masked pictures (type 0) and the full bounds of type 1 records. The low 3 bits
   * of a record's first int give its type, bit 3 makes it depend on ShapeIsShown, and bits 4 to 6
   * hold its transform. Type 1 records are 6 ints long, type 4 records 9, and the others 8.
   */
  static void CalcShadowMask(int PileOffset, int TransformType, int X, int Y)
  {
    int Count = Data[PileOffset + 0];
    PileOffset += 1;
    for (int i = 0; i < Count; i++)
    {
      switch (Data[PileOffset + 0] & 7)
      {
      case 0:
        {
          int TransformShapeOffset = PileOffset;
          int PicIndex = Data[TransformShapeOffset + 5];
          if (MapInfo.Pics_HasMask[PicIndex])
          {
            Global.TransformBounds(TransformType, X, Y, Data[TransformShapeOffset + 1], Data[TransformShapeOffset + 2], Data[TransformShapeOffset + 3], Data[TransformShapeOffset + 4]);
            // Groups of type 3 and 4 recurse only when their bounds overlap the Vis rectangle.
            if (RectOverlapsRealViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4) && ((Data[TransformShapeOffset + 0] & 8) == 0 || ShapeIsShown(TransformShapeOffset)))
            {
              Global.ConcatTransforms(TransformType, X, Y, Data[TransformShapeOffset + 0] >>> 4 & 7, Data[TransformShapeOffset + 6], Data[TransformShapeOffset + 7]);
              int PicTransformType = Global.Res1;
              int PicX = Global.Res2;
              int PicY = Global.Res3;
              MapInfo.GetMaskRects(PicIndex);
              int MaskRectOffset = Global.Res1;
              int EndMaskRectOffset = Global.Res2;
              for (;MaskRectOffset < EndMaskRectOffset; MaskRectOffset += 4)
              {
                Global.TransformBounds(PicTransformType, PicX, PicY, MapInfo.MaskRects[MaskRectOffset + 0], MapInfo.MaskRects[MaskRectOffset + 1], MapInfo.MaskRects[MaskRectOffset + 2], MapInfo.MaskRects[MaskRectOffset + 3]);
                ExcludeRectFromMask(Global.Res1, Global.Res2, Global.Res3, Global.Res4);
              }
            }
          }
        }
        break;
      case 1:
        {
          int TranslateShapeOffset = PileOffset;
          Global.TransformBounds(TransformType, X, Y, Data[TranslateShapeOffset + 1], Data[TranslateShapeOffset + 2], Data[TranslateShapeOffset + 3], Data[TranslateShapeOffset + 4]);
          ExcludeRectFromMask(Global.Res1, Global.Res2, Global.Res3, Global.Res4);
        }
        PileOffset += 6;
        continue;
      case 2:
        break;
      case 3:
        {
          int TransformShapeOffset = PileOffset;
          Global.TransformBounds(TransformType, X, Y, Data[TransformShapeOffset + 1], Data[TransformShapeOffset + 2], Data[TransformShapeOffset + 3], Data[TransformShapeOffset + 4]);
          if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY))
          {
            int SubPileCountOffset = Data[TransformShapeOffset + 5];
            Global.ConcatTransforms(TransformType, X, Y, Data[TransformShapeOffset + 0] >>> 4 & 7, Data[TransformShapeOffset + 6], Data[TransformShapeOffset + 7]);
            CalcShadowMask(SubPileCountOffset, Global.Res1, Global.Res2, Global.Res3);
          }
        }
        break;
      case 4:
        {
          int TransformShapeOffset = PileOffset;
          Global.TransformBounds(TransformType, X, Y, Data[TransformShapeOffset + 1], Data[TransformShapeOffset + 2], Data[TransformShapeOffset + 3], Data[TransformShapeOffset + 4]);
          if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY))
          {
            int SubPileCountOffset = Data[TransformShapeOffset + 5];
            CalcElevatedGroupPerspectiveBias(TransformShapeOffset, TransformType, X, Y);
            // Elevated groups shift their contents by the perspective bias instead of
            // concatenating a transform.
            CalcShadowMask(SubPileCountOffset, TransformType, Global.Res1 + X, Global.Res2 + Y);
          }
        }
        PileOffset += 9;
        continue;
      default:
        continue;
      }
      PileOffset += 8;
    }
  }

  /**
   * The shape's extra value picks which timer test applies; values above 22 are always shown.
   */
  static boolean ShapeIsShown(int ShapeOffset)
  {
    int Count = Data[ShapeOffset + 0];
    FindShapeExtra(ShapeOffset);
    switch (Global.Res1)
    {
    case 0:
      return AirdromeLightIsShown(0);
    case 1:
      return AirdromeLightIsShown(1);
    case 2:
      return AirdromeLightIsShown(2);
    case 3:
      return AirdromeLightIsShown(3);
    case 4:
      return AirdromeLightIsShown(4);
    case 5:
      return AirdromeLightIsShown(5);
    case 6:
      return AirdromeLightIsShown(6);
    case 7:
      return AirdromeLightIsShown(7);
    case 8:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 1;
    case 9:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 2;
    case 10:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 3;
    case 11:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 4;
    case 12:
      // On for 8 ticks, then off for 8.
      return (Time / 8 & 1) == 0;
    case 13:
      return DesertFanIsShown(0);
    case 14:
      return DesertFanIsShown(1);
    case 15:
      return DesertFanIsShown(2);
    case 16:
      return DesertFanIsShown(3);
    case 17:
      return DesertBridgeLightIsShown(0);
    case 18:
      return DesertBridgeLightIsShown(1);
    case 19:
      return DesertBridgeLightIsShown(2);
    case 20:
      return DesertBridgeLightIsShown(3);
    case 21:
      return DesertBridgeLightIsShown(4);
    case 22:
      return (Time / 3 & 1) == 0;
    default:
      return true;
    }
  }

  static boolean AirdromeLightIsShown(int LightIndex)
  {
    // One of eight lights is lit at a time, moving on every 3 ticks; for example, Time 50 gives 50
    // / 3 = 16, and 16 & 7 = 0.
    return LightIndex == (Time / 3 & 7);
  }

  /**
   * Computed only while TowerShownLightIndex is -1, so it must be set back to -1 for a new Time to
   * take effect. Over a 37-tick cycle there is no light for ticks 0 to 19 and light 1 for ticks 20
   * to 23. Ticks 24 to 36 then give 0,1,2,3,2,3,4,3,4,3,2,1,0. Index 0 shows none of the four
   * tower shapes.
   */
  static void CalcTowerShownLightIndex()
  {
    if (TowerShownLightIndex == -1)
    {
      int T = Time % 37;
      if (T < 20)
        TowerShownLightIndex = 0;
      else if (T < 24)
        TowerShownLightIndex = 1;
      else
        switch (T)
        {
        case 24:
          TowerShownLightIndex = 0;
          break;
        case 25:
          TowerShownLightIndex = 1;
          break;
        case 26:
          TowerShownLightIndex = 2;
          break;
        case 27:
          TowerShownLightIndex = 3;
          break;
        case 28:
          TowerShownLightIndex = 2;
          break;
        case 29:
          TowerShownLightIndex = 3;
          break;
        case 30:
          TowerShownLightIndex = 4;
          break;
        case 31:
          TowerShownLightIndex = 3;
          break;
        case 32:
          TowerShownLightIndex = 4;
          break;
        case 33:
          TowerShownLightIndex = 3;
          break;
        case 34:
          TowerShownLightIndex = 2;
          break;
        case 35:
          TowerShownLightIndex = 1;
          break;
        case 36:
          TowerShownLightIndex = 0;
        }
    }
  }

  static boolean DesertFanIsShown(int FanIndex)
  {
    return FanIndex == (Time / 3 & 3);
  }

  static boolean DesertBridgeLightIsShown(int LightIndex)
  {
    // Five lights, each lit for 8 ticks in turn; for example, Time 100 gives 12 % 5 = 2.
    return LightIndex == (Time / 8 % 5);
  }

  /**
   * Transform types map to MIDP drawRegion transforms, and the transform decides on which side of
   * X, Y the footprint lies. For example, type 1 places it left of X, with width and height
   * swapped. Anchor 20 is TOP | LEFT. Any other type draws nothing.
   */
  static void PaintPicture(int PicIndex, int TransformType, int X, int Y)
  {
    Image Pic = Pics_Image[PicIndex];
    int Width = Pic.getWidth();
    int Height = Pic.getHeight();
    // Map coordinates grow upwards, screen coordinates grow downwards
    switch (TransformType)
    {
    case Global.TransformType_None:
      // A picture 10 high at Y = 5 with Graphics2DMaxY = 100 has its top at map y 15, which is
      // screen y 85.
      Global.Graphics2D.drawImage(Pic, X - Graphics2DMinX, Graphics2DMaxY - (Y + Height), Graphics.TOP | Graphics.LEFT);
      break;
    case Global.TransformType_Rot90:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, Sprite.TRANS_ROT270, X - Height - Graphics2DMinX, Graphics2DMaxY - (Y + Width), Graphics.TOP | Graphics.LEFT);
      break;
    case Global.TransformType_Rot180:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, Sprite.TRANS_ROT180, X - Width - Graphics2DMinX, Graphics2DMaxY - Y, Graphics.TOP | Graphics.LEFT);
      break;
    case Global.TransformType_Rot270:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, Sprite.TRANS_ROT90, X - Graphics2DMinX, Graphics2DMaxY - Y, Graphics.TOP | Graphics.LEFT);
      break;
    case Global.TransformType_Mirror:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, Sprite.TRANS_MIRROR, X - Width - Graphics2DMinX, Graphics2DMaxY - (Y + Height), Graphics.TOP | Graphics.LEFT);
      break;
    case Global.TransformType_MirrorRot90:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, Sprite.TRANS_MIRROR_ROT270, X - Height - Graphics2DMinX, Graphics2DMaxY - Y, Graphics.TOP | Graphics.LEFT);
      break;
    case Global.TransformType_MirrorRot180:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, Sprite.TRANS_MIRROR_ROT180, X - Graphics2DMinX, Graphics2DMaxY - Y, Graphics.TOP | Graphics.LEFT);
      break;
    case Global.TransformType_MirrorRot270:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, Sprite.TRANS_MIRROR_ROT90, X - Graphics2DMinX, Graphics2DMaxY - (Y + Width), Graphics.TOP | Graphics.LEFT);
      break;
    }
  }

  /**
   * Precondition: an entry for ShapeOffset must exist; the search has no end check.
   */
  static void FindShapeExtra(int ShapeOffset)
  {
    // Extras are stored as (value, shape offset) pairs
    int ExtraOffset = ShapeExtrasStartOffset;
    for (;;)
    {
      if (Data[ExtraOffset + 1] == ShapeOffset)
      {
        Global.Res1 = Data[ExtraOffset + 0];
        return;
      }
      ExtraOffset += 2;
    }
  }

  /**
   * Writes a (0, 0) pair first, then one (BiasX, BiasY) pair per type 4 group, depth-first over
   * layers 1, 2 and 3. No viewport test is made here, so every group gets an entry and the table
   * layout is the same whatever the view.
   */
  static void CalcPerspectiveBiases()
  {
    _PerspectiveBiasOffset = PerspectiveBiasesStartOffset;
    Data[_PerspectiveBiasOffset + 0] = 0;
    Data[_PerspectiveBiasOffset + 1] = 0;
    _PerspectiveBiasOffset += 2;
    CalcPerspectiveBiasesInPile(ShapeLayer1PileOffset, 0, 0, 0);
    CalcPerspectiveBiasesInPile(ShapeLayer2PileOffset, 0, 0, 0);
    CalcPerspectiveBiasesInPile(ShapeLayer3PileOffset, 0, 0, 0);
  }

  static void CalcPerspectiveBiasesInPile(int PileOffset, int TransformType, int X, int Y)
  {
    int Count = Data[PileOffset + 0];
    PileOffset += 1;
    for (int i = 0; i < Count; i++)
    {
      switch (Data[PileOffset + 0] & 7)
      {
      case 0:
      case 2:
        break;
      case 1:
        PileOffset += 6;
        continue;
      case 3:
        {
          int TransformShapeOffset = PileOffset;
          int SubPileCountOffset = Data[TransformShapeOffset + 5];
          Global.ConcatTransforms(TransformType, X, Y, Data[TransformShapeOffset + 0] >>> 4 & 7, Data[TransformShapeOffset + 6], Data[TransformShapeOffset + 7]);
          CalcPerspectiveBiasesInPile(SubPileCountOffset, Global.Res1, Global.Res2, Global.Res3);
        }
        break;
      case 4:
        {
          int TransformShapeOffset = PileOffset;
          int SubPileCountOffset = Data[TransformShapeOffset + 5];
          CalcElevatedGroupPerspectiveBias(TransformShapeOffset, TransformType, X, Y);
          int BiasX = Global.Res1;
          int BiasY = Global.Res2;
          Data[_PerspectiveBiasOffset + 0] = BiasX;
          Data[_PerspectiveBiasOffset + 1] = BiasY;
          _PerspectiveBiasOffset += 2;
          // Biases accumulate: a nested group's contents are offset by all enclosing biases.
          CalcPerspectiveBiasesInPile(SubPileCountOffset, TransformType, BiasX + X, BiasY + Y);
        }
        PileOffset += 9;
        continue;
      default:
        continue;
      }
      PileOffset += 8;
    }
  }

  /**
   * The pools restart here, freeing every band and rect slot.
   */
  static void ResetMask()
  {
    // Band 0 covers the whole viewport with one rect; band 1 is the end marker
    MaskBands_Next[0] = 1;
    MaskBands_MinX[0] = RealViewportMinX;
    MaskBands_RectsHead[0] = 0;
    MaskRects_Next[0] = -1;
    MaskRects_MinY[0] = RealViewportMinY;
    MaskRects_MaxY[0] = RealViewportMaxY;
    MaskBands_Next[1] = -1;
    MaskBands_MinX[1] = RealViewportMaxX;
    MaskBands_RectsHead[1] = -1;
    NumMaskBands = 2;
    NumMaskRects = 1;
    HasMask = true;
  }

  /**
   * The rect is clamped to the real viewport first; if nothing is left, the mask stays unchanged.
   * Bands are split so that band edges fall exactly on EMinX and EMaxX, then the Y range is cut
   * out of every band in between.
   */
  static void ExcludeRectFromMask(int EMinX, int EMaxX, int EMinY, int EMaxY)
  {
    if (HasMask)
    {
      EMinY = Math.max(EMinY, RealViewportMinY);
      EMaxY = Math.min(EMaxY, RealViewportMaxY);
      if (EMinY < EMaxY)
      {
        EMinX = Math.max(EMinX, RealViewportMinX);
        EMaxX = Math.min(EMaxX, RealViewportMaxX);
        if (EMinX < EMaxX)
        {
          // The walk cannot run off the list: EMinX is at least band 0's MinX and below the end
          // marker's MinX, which is RealViewportMaxX.
          int C1 = 0;
          for (;;)
          {
            int C2 = MaskBands_Next[C1];
            if (EMinX < MaskBands_MinX[C2])
              break;
            C1 = C2;
          }
          // Splitting leaves the covered area unchanged; it only makes a band start exactly at
          // EMinX, so the part to its left keeps its rects.
          if (MaskBands_MinX[C1] < EMinX)
          {
            C1 = SplitBand(C1, EMinX);
            if (C1 == -1)
              return;
          }
          for (;;)
          {
            int C2 = MaskBands_Next[C1];
            int NextMinX = MaskBands_MinX[C2];
            if (EMaxX <= NextMinX)
            {
              // The last band is split at EMaxX so the part to its right keeps its rects; either
              // way the loop ends after this band.
              if (EMaxX < NextMinX && SplitBand(C1, EMaxX) == -1 || ExcludeRectFromBand(C1, EMinY, EMaxY))
                return;
              break;
            }
            if (!ExcludeRectFromBand(C1, EMinY, EMaxY))
              break;
            C1 = C2;
          }
        }
      }
    }
  }

  /**
   * Inserts a new band starting at x right after Band, holding a copy of Band's rect list, so both
   * halves cover the same Y ranges. Each split uses one band slot and as many rect slots as Band
   * has rects; only ResetMask gives slots back.
   */
  static int SplitBand(int Band, int x)
  {
    int C1 = MaskBands_Next[Band];
    int C2 = AllocMaskBand();
    if (C2 != -1)
    {
      MaskBands_MinX[C2] = x;
      int FirstPrevMaskRectOffset = -1;
      int MaskRectOffset = MaskBands_RectsHead[Band];
      while (MaskRectOffset != -1)
      {
        int C3 = AllocMaskRect();
        if (C3 == -1)
          return -1;
        MaskRects_MinY[C3] = MaskRects_MinY[MaskRectOffset];
        MaskRects_MaxY[C3] = MaskRects_MaxY[MaskRectOffset];
        if (FirstPrevMaskRectOffset != -1)
          MaskRects_Next[FirstPrevMaskRectOffset] = (short)C3;
        else
          MaskBands_RectsHead[C2] = (short)C3;
        MaskRectOffset = MaskRects_Next[MaskRectOffset];
        FirstPrevMaskRectOffset = C3;
      }
      if (FirstPrevMaskRectOffset != -1)
        MaskRects_Next[FirstPrevMaskRectOffset] = (short)-1;
      else
        MaskBands_RectsHead[C2] = (short)-1;
      MaskBands_Next[Band] = (short)C2;
      MaskBands_Next[C2] = (short)C1;
    }
    return C2;
  }

  /**
   * A band's rects are kept sorted by Y and disjoint. A rect spanning the whole cut is split in
   * two: for example [0,100) minus [40,60) gives [0,40) and [60,100). Rects lying inside the cut
   * are unlinked.
   */
  static boolean ExcludeRectFromBand(int Band, int EMinY, int EMaxY)
  {
    int FirstPrevMaskRectOffset = -1;
    int MaskRectOffset = MaskBands_RectsHead[Band];
    if (MaskRectOffset == -1)
      return true;
    // Rects wholly below the cut are kept; if all of them are, nothing changes.
    while (MaskRects_MaxY[MaskRectOffset] <= EMinY)
    {
      int NextMaskRectOffset = MaskRects_Next[MaskRectOffset];
      if (NextMaskRectOffset == -1)
        return true;
      FirstPrevMaskRectOffset = MaskRectOffset;
      MaskRectOffset = NextMaskRectOffset;
    }
    for (;;)
    {
      if (MaskRects_MinY[MaskRectOffset] >= EMaxY)
        break;
      if (EMaxY < MaskRects_MaxY[MaskRectOffset])
      {
        if (MaskRects_MinY[MaskRectOffset] < EMinY)
        {
          int C1 = AllocMaskRect();
          if (C1 == -1)
            return false;
          MaskRects_MaxY[C1] = MaskRects_MaxY[MaskRectOffset];
          MaskRects_MaxY[MaskRectOffset] = EMinY;
          MaskRects_MinY[C1] = EMaxY;
          int C2 = MaskRects_Next[MaskRectOffset];
          MaskRects_Next[MaskRectOffset] = (short)C1;
          MaskRects_Next[C1] = (short)C2;
        }
        else
          MaskRects_MinY[MaskRectOffset] = EMaxY;
        return true;
      }
      if (MaskRects_MinY[MaskRectOffset] < EMinY)
      {
        MaskRects_MaxY[MaskRectOffset] = EMinY;
        FirstPrevMaskRectOffset = MaskRectOffset;
        MaskRectOffset = MaskRects_Next[MaskRectOffset];
      }
      else
      {
        // Unlinked rect slots are not reused until the next ResetMask.
        int C1 = MaskRects_Next[MaskRectOffset];
        MaskRectOffset = C1;
        if (FirstPrevMaskRectOffset != -1)
          MaskRects_Next[FirstPrevMaskRectOffset] = (short)C1;
        else
          MaskBands_RectsHead[Band] = (short)C1;
      }
      if (MaskRectOffset == -1)
        return true;
    }
    return true;
  }

  /**
   * On shortage, HasMask is cleared before throwing. Until ResetMask, ExcludeRectFromMask then
   * does nothing and PaintMaskedPicture draws unclipped.
   */
  static int AllocMaskBand()
  {
    int C1 = NumMaskBands;
    if (C1 < 50)
    {
      NumMaskBands = C1 + 1;
      return C1;
    }
    HasMask = false;
    throw new RuntimeException("Map.AllocMaskBand: shortage");
  }

  static int AllocMaskRect()
  {
    int C1 = NumMaskRects;
    if (C1 < 100)
    {
      NumMaskRects = C1 + 1;
      return C1;
    }
    HasMask = false;
    throw new RuntimeException("Map.AllocMaskRect: shortage");
  }

  /**
   * Draws the picture once for each open mask rect that overlaps its bounds. Each draw is clipped
   * to that band's X span and that rect's Y span, so the cost grows with how fragmented the mask
   * is.
   */
  static void PaintMaskedPicture(int PicIndex, int TransformType, int X, int Y, int PMinX, int PMaxX, int PMinY, int PMaxY)
  {
    if (HasMask)
    {
      int Band = 0;
      for (;;)
      {
        int NextBand = MaskBands_Next[Band];
        if (PMinX < MaskBands_MinX[NextBand])
          break;
        // The picture starts at or right of the viewport's right edge; no clip has been set yet.
        if (NextBand == 1)
          return;
        Band = NextBand;
      }
      int ClipMinX = MaskBands_MinX[Band];
      while (ClipMinX < PMaxX)
      {
        int NextBand = MaskBands_Next[Band];
        int NextClipMinX = MaskBands_MinX[NextBand];
        int MaskRectOffset = MaskBands_RectsHead[Band];
        while (MaskRectOffset != -1)
        {
          if (PMinY < MaskRects_MaxY[MaskRectOffset])
          {
            do
            {
              int MinY = MaskRects_MinY[MaskRectOffset];
              int MaxY = MaskRects_MaxY[MaskRectOffset];
              if (MinY >= PMaxY)
                break;
              // The top of the clip is flipped with Graphics2DMaxY, as in PaintPicture.
              Global.Graphics2D.setClip(ClipMinX - Graphics2DMinX, Graphics2DMaxY - MaxY, NextClipMinX - ClipMinX, MaxY - MinY);
              PaintPicture(PicIndex, TransformType, X, Y);
              MaskRectOffset = MaskRects_Next[MaskRectOffset];
            }
            while (MaskRectOffset != -1);
            break;
          }
          MaskRectOffset = MaskRects_Next[MaskRectOffset];
        }
        if (NextBand == 1)
          break;
        Band = NextBand;
        ClipMinX = NextClipMinX;
      }
      ResetClip();
    }
    else
      PaintPicture(PicIndex, TransformType, X, Y);
  }

  /**
   * The reads must follow the data layout exactly. Each obstacle rect takes 5 ints: two coordinate
   * pairs, then an unsigned short. Each alert takes one unsigned short, and the alert distance
   * comes last.
   */
  static void InitObstacles()
  {
    int FieldOffset = ObstacleRectsStart;
    while (FieldOffset < ObstacleRectsEnd)
    {
      Global.Read2Coords();
      Data[FieldOffset + 0] = Global.Res1;
      Data[FieldOffset + 1] = Global.Res2;
      Global.Read2Coords();
      Data[FieldOffset + 2] = Global.Res1;
      Data[FieldOffset + 3] = Global.Res2;
      Data[FieldOffset + 4] = Global.ReadUnsignedShort();
      FieldOffset += 5;
    }
    FieldOffset = ObstacleAlertsStart;
    while (FieldOffset < ObstacleAlertsEnd)
    {
      Data[FieldOffset] = Global.ReadUnsignedShort();
      FieldOffset++;
    }
    ObstacleAlertDist = Global.ReadUnsignedShort();
  }

  /**
   * EnumObstacleRects reports a push by _MoveX (type 1 moves left, type 2 right) and whether the
   * hero is over an obstacle.
   */
  static void TestCollHeroWithObstacles()
  {
    if (PlayMode == 0 && Hero.IsShown())
    {
      _HeroIsOverObstacle = false;
      _MoveType = 0;
      _MoveX = 0;
      _ObstacleRectsMode = 0;
      EnumObstacleRects();
      switch (_MoveType)
      {
      case 1:
        // A push wider than Hero_MaxObstacleLeap kills at once unless LEVEL17_Die is set; in that
        // case the push is clamped to that maximum instead.
        if (_MoveX > Script.Hero_MaxObstacleLeap && !Hero.LEVEL17_Die)
        {
          Hero.TakeDamage(Integer.MAX_VALUE);
          return;
        }
        if (Hero.LEVEL17_Die)
          _MoveX = Script.Hero_MaxObstacleLeap;
        Hero.fRelPosX -= Global.FixedFromInt(_MoveX);
        Hero.CalcAbsPos();
        Hero.LastTimeWithSparks2 = Time;
        break;
      case 2:
        if (_MoveX > Script.Hero_MaxObstacleLeap && !Hero.LEVEL17_Die)
        {
          Hero.TakeDamage(Integer.MAX_VALUE);
          return;
        }
        if (Hero.LEVEL17_Die)
          _MoveX = Script.Hero_MaxObstacleLeap;
        Hero.fRelPosX += Global.FixedFromInt(_MoveX);
        Hero.CalcAbsPos();
        Hero.LastTimeWithSparks1 = Time;
      }
      // This is cleared after the push, so the clamp still applies on the frame the protection
      // ends.
      if (Time >= Hero.ProtectionEndTime)
        Hero.LEVEL17_Die = false;
      // Deals 2 damage on every call while the hero is over an obstacle and LEVEL17_Die is not
      // set.
      if (_HeroIsOverObstacle && !Hero.LEVEL17_Die)
        Hero.TakeDamage(2);
    }
  }

static void EnumObstacleRects()
{

	for (int base = ObstacleRectsStart; base < ObstacleRectsEnd; base += 5)
	{
		CalcObstacleRectBounds(base);
		HandleObstacleRect(Global.Res1, Global.Res2, Global.Res3, Global.Res4);
	}

	// Side 1 pair is also solid. It is walked over the Ref viewport range, unlike painting, which
	// uses the Real range.
	if (TunnelStart < TunnelEnd)
	{
		CalcTunnelSideRows(TunnelLeftSide1Start, TunnelRightSide1Start, 0);
		CalcTunnelSideRows(TunnelRightSide1Start, TunnelLeftSide2Start, 1);
	}

}



static boolean HasObstacles()
{

	return ObstacleRectsStart < ObstacleRectsEnd || TunnelStart < TunnelEnd;

}



// Outputs
// 	Res1: min x
// 	Res2: max x
// 	Res3: min y
// 	Res4: max y
static void CalcObstacleRectBounds(int RectStart)
{

	int x1 = Data[RectStart + 0];
	int x2 = Data[RectStart + 1];
	int y1 = Data[RectStart + 2];
	int y2 = Data[RectStart + 3];

	// The delta is an offset into Data, with 0 meaning none, so Data[0] can never hold a (dx, dy)
	// pair.
	int delta = Data[RectStart + 4];
	if (delta != 0)
	{
		x1 += Data[delta + 0];
		x2 += Data[delta + 0];
		y1 += Data[delta + 1];
		y2 += Data[delta + 1];
	}

	Global.Res1 = x1;
	Global.Res2 = x2;
	Global.Res3 = y1;
	Global.Res4 = y2;

}



// 	Update _Move*
static void HandleObstacleRect(int RectX1, int RectX2, int RectY1, int RectY2)
{

	// Strict comparisons, so boxes that only touch along an edge do not collide.
	if (_ObstacleRectsMode == 0 && RectY1 < Hero.CollBox1MaxY && Hero.CollBox1MinY < RectY2 && RectX1 < Hero.CollBox1MaxX && Hero.CollBox1MinX < RectX2)
	{
		_HeroIsOverObstacle = true;

		// The hero is pushed out through the nearer side, judged from AbsPosX. Once a direction is
		// taken this update, a rectangle asking for the opposite one is ignored. _MoveX keeps the
		// largest push.
		if (Math.max(Hero.AbsPosX - RectX1, 0) < Math.max(RectX2 - Hero.AbsPosX, 0))
		{
			if (_MoveType == 0 || _MoveType == 1)
			{
				_MoveType = 1;
				// The hero may overlap the edge by Hero_MaxIntrusionIntoObstacle. With
				// CollBox1MaxX = 110, RectX1 = 100 and an intrusion of 4, the push is at least 6.
				_MoveX = Math.max(_MoveX, Hero.CollBox1MaxX - (RectX1 + Script.Hero_MaxIntrusionIntoObstacle));
			}
		}
		else
		{
			if (_MoveType == 0 || _MoveType == 2)
			{
				_MoveType = 2;
				_MoveX = Math.max(_MoveX, RectX2 - Script.Hero_MaxIntrusionIntoObstacle - Hero.CollBox1MinX);
			}
		}
	}

}



static void PaintObstacleAlerts()
{

	int x, y;

	int base;
	for (base = ObstacleAlertsStart; base < ObstacleAlertsEnd; base++)
	{
		CalcObstacleRectBounds(Data[base]);
		x = (Global.Res1 + Global.Res2) >> 1;
		y = Global.Res3;

		// An alert is shown only for an obstacle whose min y is at or above the top of the
		// reference viewport and at most ObstacleAlertDist beyond it. It is drawn at the top edge
		// of the visible area.
		if (RefViewportMaxY <= y && y - RefViewportMaxY <= ObstacleAlertDist)
		{
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate(x, Math.min(RealViewportMaxY, Graphics2DMaxY) + 0);
			AnimPlayer.Paint(Anim.ObstacleAlert, Anim.ObstacleAlert_CycleStart + Time % Anim.ObstacleAlert_CycleDuration);
			AnimPlayer.RestoreTransform();
		}
	}

}



static void MarkAnimsForObstacles()
{

	if (ObstacleAlertsStart < ObstacleAlertsEnd)
		AnimPlayer.Mark(Anim.ObstacleAlert, 1);

}



// Reads the tunnel header and sides, and places the meteors at random
static void InitTunnel()
{

	if (TunnelStart < TunnelEnd)
	{
		TunnelBackgroundPosZ = Global.ReadShort();
		fTunnelMeteorSpeed = Global.ReadInt();
		// Header offsets are absolute into Data. Left side 1 begins right at TunnelStart.
		TunnelLeftSide1Start = TunnelStart;
		TunnelRightSide1Start = Global.ReadUnsignedShort();
		TunnelLeftSide2Start = Global.ReadUnsignedShort();
		TunnelRightSide2Start = Global.ReadUnsignedShort();
		TunnelLeftSide3Start = Global.ReadUnsignedShort();
		TunnelRightSide3Start = Global.ReadUnsignedShort();
		TunnelMeteorsStart = Global.ReadUnsignedShort();

		ReadTunnelSide(TunnelLeftSide1Start, TunnelRightSide1Start);
		ReadTunnelSide(TunnelRightSide1Start, TunnelLeftSide2Start);
		ReadTunnelSide(TunnelLeftSide2Start, TunnelRightSide2Start);
		ReadTunnelSide(TunnelRightSide2Start, TunnelLeftSide3Start);
		ReadTunnelSide(TunnelLeftSide3Start, TunnelRightSide3Start);
		ReadTunnelSide(TunnelRightSide3Start, TunnelMeteorsStart);

		// Meteors
		for (int base = TunnelMeteorsStart; base < TunnelEnd; base += 2)
		{
			Data[base + 0] = Global.RandomNum(ViewportRelMinX, ViewportRelMaxX);
			// Meteor x is a whole offset from the camera. Meteor y is fixed-point, so sub-pixel
			// speeds accumulate.
			Data[base + 1] = Global.FixedFromInt(Global.RandomNum(ViewportRelMinY, ViewportRelMaxY));
		}
	}

}



// Reads the side's z and vertices into Data[Start, End[
// 	Vertices are scaled by the perspective zoom if z != 0
static void ReadTunnelSide(int Start, int End)
{

	if (Start == End)
		return;

	short z = Global.ReadShort();
	// The side's z is stored in front of its vertices, which start at Start + 1. An empty range
	// (Start == End) means there is no side, and every reader skips it.
	Data[Start++] = z;
	int zoom = 0x4000;

	// A side with z == 0 keeps its vertices unscaled.
	if (z != 0)
		zoom = Global.DivInt(Script.Camera_PosZ, Script.Camera_PosZ - z);

	for (int base = Start; base < End; base += 2)
	{
		Global.Read2Coords();
		int dx = Global.Res1;
		int dy = Global.Res2;

		if (z != 0)
		{
			dx = Global.RoundFixed(dx * zoom);
			dy = Global.RoundFixed(dy * zoom);
		}

		Data[base + 0] = dx;
		Data[base + 1] = dy;
	}

}



// Moves the meteors down and places those that went below the viewport again at the top
static void UpdateTunnel()
{

	if (TunnelStart < TunnelEnd)
	{
		for (int base = TunnelMeteorsStart; base < TunnelEnd; base += 2)
		{
			int y = Data[base + 1] - fTunnelMeteorSpeed;
			// A meteor is kept while its top, y plus TunnelMeteor_MaxY, is still above the bottom
			// of the view. After that it respawns with its lowest point on the top edge.
			if (RefViewportMinY < RefCamPosY + Global.RoundFixed(y) + AM.TunnelMeteor_MaxY)
				Data[base + 1] = y;
			else
			{
				Data[base + 0] = Global.RandomNum(ViewportRelMinX, ViewportRelMaxX);
				Data[base + 1] = Global.FixedFromInt(ViewportRelMaxY - AM.TunnelMeteor_MinY);
			}
		}
	}

}



static void PaintTunnel()
{

	if (TunnelStart < TunnelEnd)
	{

		// Tunnel background
		CalcPerspectiveBias(0, 0, TunnelBackgroundPosZ);
		int x0 = Global.Res1;
		int y0 = Global.Res2;

		// FloorDiv includes the partly visible cells on the low side when the viewport edge is
		// below y0 or x0.
		for (int i = Global.FloorDiv(RealViewportMinY - y0, AM.TunnelBackground_CellHeight);
		i <= Global.FloorDiv(RealViewportMaxY - y0, AM.TunnelBackground_CellHeight);
		i++)
		{
			int y = i * AM.TunnelBackground_CellHeight + y0;
			for (int j = Global.FloorDiv(RealViewportMinX - x0, AM.TunnelBackground_CellWidth);
			j <= Global.FloorDiv(RealViewportMaxX - x0, AM.TunnelBackground_CellWidth);
			j++)
			{
				AnimPlayer.SetPos(j * AM.TunnelBackground_CellWidth + x0 - Graphics2DMinX, y - Graphics2DMinY);
				AnimPlayer.Paint(AM.TunnelBackground, Time);
			}
		}

		// Tunnel sides
		CalcTunnelSideRows(TunnelLeftSide3Start, TunnelRightSide3Start, 6);
		CalcTunnelSideRows(TunnelRightSide3Start, TunnelMeteorsStart, 7);
		CalcTunnelSideRows(TunnelLeftSide2Start, TunnelRightSide2Start, 4);
		CalcTunnelSideRows(TunnelRightSide2Start, TunnelLeftSide3Start, 5);
		CalcTunnelSideRows(TunnelLeftSide1Start, TunnelRightSide1Start, 2);
		CalcTunnelSideRows(TunnelRightSide1Start, TunnelLeftSide2Start, 3);
		// Every side row leaves its own clip set, so the clip must be reset after the last one.
		ResetClip();

	}

}



// Walks the side's vertices by rows of 8 pixels inside the viewport
// and calls HandleTunnelSideRow() for each row
static void CalcTunnelSideRows(int Start, int End, int Mode)
{

	if (Start == End)
		return;

	int z = Data[Start];
	int x0, y0;

	if (z == 0)
	{
		x0 = 0;
		y0 = 0;
	}
	else
	{
		CalcPerspectiveBias(0, 0, z);
		x0 = Global.Res1;
		y0 = Global.Res2;
	}

	int y, h;
	switch (Mode)
	{
	case 0:
	case 1:
	y = RefViewportMinY;
	h = RefViewportMaxY;
	break;

	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	y = RealViewportMinY;
	h = RealViewportMaxY;
	break;

	default:
	y = 0;
	h = 0;
	break;
	}

	// Subtraction binds tighter than the shift, so this is (y - y0) >> 3, an arithmetic shift that
	// floors: y - y0 = -5 gives row -1, not 0.
	int frameA = y - y0 >> 3;
	int frameB = h - y0 >> 3;

	// Rows are the 8-pixel bands [prevFrameRow, frameY[ above y0. The walk starts one row early,
	// so crossing the first boundary only seeds minX and maxX and emits nothing.
	int frameRow = frameA - 1;
	int frameY = (frameA << 3) + y0;

	int base = Start + 1;
	int prevBase = Integer.MIN_VALUE;
	int x1 = Integer.MIN_VALUE;
	int y1 = Integer.MIN_VALUE;

	while (true)
	{
		int x2 = Data[base + 0] + x0;
		int y2 = Data[base + 1] + y0;

		if (frameY < y2)
		{
			int minX = Integer.MAX_VALUE;
			int prevFrameRow = Integer.MIN_VALUE;
			int maxX = Integer.MIN_VALUE;

			while (true)
			{
				if (frameY < y2)
				{
					// The row ends inside [y1,y2[
					if (prevBase != Integer.MIN_VALUE)
					{
						// Interpolated point between the two vertices, on the row
						int currX = ((y2 - frameY) * x1 + (frameY - y1) * x2) / (y2 - y1);

						if (frameRow >= frameA)
							HandleTunnelSideRow(Math.min(minX, currX) + Math.max(maxX, currX) >> 1, prevFrameRow, frameY, y0, Mode);

						minX = currX;
						maxX = currX;
					}

					if (frameRow == frameB)
						return;

					frameRow++;
					prevFrameRow = frameY;
					frameY += 8;
				}
				else
				{
					// The vertex is inside the row
					minX = Math.min(minX, x2);
					maxX = Math.max(maxX, x2);

					// The last vertex closes the partly covered row and ends the walk, even if
					// frameB was not reached.
					if (base + 2 == End)
					{
						HandleTunnelSideRow(minX + maxX >> 1, prevFrameRow, frameY, y0, Mode);
						return;
					}

					prevBase = base;
					base += 2;
					x1 = x2;
					y1 = y2;
					x2 = Data[base + 0] + x0;
					y2 = Data[base + 1] + y0;
				}
			}
		}

		// Vertices below the first row
		if (base + 2 == End)
			return;

		y1 = y2;
		x1 = x2;
		prevBase = base;
		base += 2;
	}

}



// Modes
// 	0, 1: obstacle rectangle left / right of the row
// 	2 to 7: paint the row of side 1, 2 or 3 (odd modes mirrored)
static void HandleTunnelSideRow(int CenterX, int Y1, int Y2, int y0, int Mode)
{

	switch (Mode)
	{

	case 0:
	// Mode 0 treats a viewport-wide band left of the side's centre as solid. Mode 1 does the same
	// to the right.
	HandleObstacleRect(CenterX - (ViewportRelMaxX - ViewportRelMinX), CenterX, Y1, Y2);
	break;

	case 1:
	HandleObstacleRect(CenterX, ViewportRelMaxX - ViewportRelMinX + CenterX, Y1, Y2);
	break;

	case 2:
	// The clip turns the row's y into a screen y from Graphics2DMaxY, so rows stacked upwards in y
	// appear higher on screen.
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	// Side 1 snaps Y1 down to its cell height from y = 0. Sides 2 and 3 snap relative to y0. With
	// a shift of 5, Y1 = 70 snaps to 64.
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, (Y1 >> AM.TunnelSide1_CellHeightShift << AM.TunnelSide1_CellHeightShift) - Graphics2DMinY);
	AnimPlayer.Paint(AM.TunnelSide1, Time);
	break;

	case 3:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, (Y1 >> AM.TunnelSide1_CellHeightShift << AM.TunnelSide1_CellHeightShift) - Graphics2DMinY);
	AnimPlayer.MirrorRelYAxis();
	AnimPlayer.Paint(AM.TunnelSide1, Time);
	break;

	case 4:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide2_CellHeightShift << AM.TunnelSide2_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.Paint(AM.TunnelSide2, Time);
	break;

	case 5:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide2_CellHeightShift << AM.TunnelSide2_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.MirrorRelYAxis();
	AnimPlayer.Paint(AM.TunnelSide2, Time);
	break;

	case 6:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide3_CellHeightShift << AM.TunnelSide3_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.Paint(AM.TunnelSide3, Time);
	break;

	case 7:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide3_CellHeightShift << AM.TunnelSide3_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.MirrorRelYAxis();
	AnimPlayer.Paint(AM.TunnelSide3, Time);
	break;

	}

}



static void PaintTunnelMeteors()
{

	if (TunnelStart < TunnelEnd)
	{
		AnimPlayer.SaveTransform();
		for (int base = TunnelMeteorsStart; base < TunnelEnd; base += 2)
		{
			int x = RefCamPosX + Data[base + 0];
			int y = RefCamPosY + Global.RoundFixed(Data[base + 1]);

			AnimPlayer.CopySavedTransform();
			AnimPlayer.Translate(x, y);
			AnimPlayer.Paint(AM.TunnelMeteor, Time);
		}
		AnimPlayer.RestoreTransform();
	}

}



static void MarkAnimsForTunnel()
{

	if (TunnelStart < TunnelEnd)
	{

		AnimPlayer.Mark(AM.TunnelBackground, 1);
		if (TunnelLeftSide1Start < TunnelRightSide1Start)
			AnimPlayer.Mark(AM.TunnelSide1, 1);
		if (TunnelRightSide1Start < TunnelLeftSide2Start)
			AnimPlayer.Mark(AM.TunnelSide1, 1 << 4);
		if (TunnelLeftSide2Start < TunnelRightSide2Start)
			AnimPlayer.Mark(AM.TunnelSide2, 1);
		if (TunnelRightSide2Start < TunnelLeftSide3Start)
			AnimPlayer.Mark(AM.TunnelSide2, 1 << 4);
		if (TunnelLeftSide3Start < TunnelRightSide3Start)
			AnimPlayer.Mark(AM.TunnelSide3, 1);
		if (TunnelRightSide3Start < TunnelMeteorsStart)
			AnimPlayer.Mark(AM.TunnelSide3, 1 << 4);
		if (TunnelMeteorsStart < TunnelEnd)
			AnimPlayer.Mark(AM.TunnelMeteor, 1);

	}

}



static void InitPaths()
{

	int nTicks, tOfs;

	for (int base = AbsPathsOffset; base < PathsEndOffset; )
	{
		Data[base + 0] = Global.ReadUnsignedShort();
		Data[base + 1] = Global.ReadUnsignedShort();
		Data[base + 2] = Global.ReadUnsignedShort();
		Data[base + 3] = Global.ReadUnsignedShort();

		tOfs = base;
		// The point count is read from header slot 0.
		nTicks = Data[base + 0];

		base += 4;

		// Points
		for (int i = 0; i < nTicks; i++)
		{
			Data[base + 0] = Global.ReadDisp();
			Global.Read2Coords();
			Data[base + 1] = Global.Res1;
			Data[base + 2] = Global.Res2;

			// Each point takes three ints: position, x, y.
			base += 2 + 1;
		}

		// Commands
		for ( ; base < Data[tOfs + 2]; )
		{
			int cmdId;
			Data[base + 0] = cmdId = Global.ReadUnsignedByte();
			Data[base + 1] = Global.ReadDisp();
			switch (cmdId)
				{
			case 0:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 2:
				Data[base + 2] = Global.ReadInt();
				base += 1 + 2;
				break;

			case 5:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 6:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 7:
				Data[base + 2] = Global.ReadUnsignedByte();
				Data[base + 3] = Global.ReadUnsignedShort();
				base += 1 + 3;
				break;

			case 1:
			case 4:
			case 8:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				base += 1 + 1;
				break;

			case 10:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 3:
				Data[base + 2] = Global.ReadInt();
				Data[base + 3] = Global.ReadInt();
				base += 1 + 3;
				break;

			case 16:
				Data[base + 2] = Global.ReadUnsignedByte();
				base += 1 + 2;
				break;

			case 9:
				Data[base + 2] = Global.ReadUnsignedShort();
				Data[base + 3] = Global.ReadInt();
				Data[base + 4] = Global.ReadInt();
				base += 1 + 4;
				break;
			}
		}

		// Tick steps
		base = Data[tOfs + 2];
		for (int i = 0; i < Data[tOfs + 3]; i++, base++)
			Data[base] = Global.ReadUnsignedShort();
	}

}



// Inputs
// 	(Ushort) PathOffset
static boolean PathIsAbs(int PathOffset)
{
	// Absolute paths are stored before relative ones, so one offset comparison tells them apart.
	return PathOffset < RelPathsOffset;
}



// Inputs
// 	(Ushort) PathOffset
// Returns
// 	The last point's position, as fixed
static int GetPathLen(int PathOffset)
{
	// The last point sits at 4 header ints plus (n - 1) * 3. For n = 3 that is PathOffset + 10.
	// The path needs at least one point.
	return Global.FixedFromInt(Data[PathOffset + 4 + (Data[PathOffset + 0] - 1) * 3]);
}



// Inputs
// 	(Ushort) PathOffset
// Returns
// 	The first point's x
static int GetPathStartX(int PathOffset)
{
	return Data[PathOffset + 4 + 1];
}



// Inputs
// 	(Ushort) PathOffset
// Outputs
// 	Res1, Res2: the first point's x, y
static void GetPathStart(int PathOffset)
{

	int ofs = PathOffset + 4;
	Global.Res1 = Data[ofs + 1];
	Global.Res2 = Data[ofs + 2];

}

	// Interpolates the point of the path at fDisp: position in Res1/Res2, segment direction in Res3/Res4
	static void CalcPathPoint(int PathOffset, int fDisp)
	{
		boolean bRetVal = false;
		int NumMarkers;
		int CurMarkerOffset, NextMarkerOffset;
		int CurMarkerDisp, NextMarkerDisp;
		int CurMarkerX, CurMarkerY, NextMarkerX, NextMarkerY;

		// The first segment whose far end lies beyond fDisp is used. A fDisp before the first
		// point extrapolates along that first segment, and at least two points are needed.
		for (CurMarkerOffset = PathOffset + 4, NumMarkers = Data [PathOffset + 0], NextMarkerOffset = PathOffset + 4 + (1 * 3);
		  NextMarkerOffset < PathOffset + 4 + (NumMarkers * 3);
		  CurMarkerOffset += 3, NextMarkerOffset += 3) {
			NextMarkerDisp = Global.FixedFromInt (Data [NextMarkerOffset]);
			if (NextMarkerDisp > fDisp) {
				bRetVal = true;

				CurMarkerDisp = Global.FixedFromInt (Data [CurMarkerOffset]);
				CurMarkerX = Data [CurMarkerOffset + 1];
				CurMarkerY = Data [CurMarkerOffset + 2];
				NextMarkerX = Data [NextMarkerOffset + 1];
				NextMarkerY = Data [NextMarkerOffset + 2];
				if (PathOffset < RelPathsOffset) {
					// This is linear interpolation done in long so that fixed displacement times
					// coordinate cannot overflow. For example, points at 0 and 100 with x 10 and
					// 30 give x = (10·75 + 30·25) / 100 = 15 at 25.
					Global.Res1 = (int) (((long) CurMarkerX * (NextMarkerDisp - fDisp) + (long) NextMarkerX * (fDisp - CurMarkerDisp)) / (NextMarkerDisp - CurMarkerDisp));
					Global.Res2 = (int) (((long) CurMarkerY * (NextMarkerDisp - fDisp) + (long) NextMarkerY * (fDisp - CurMarkerDisp)) / (NextMarkerDisp - CurMarkerDisp));

				} else {
					// Points of relative paths are authored for a ViewportWidth by
					// MinViewportHeight viewport and are scaled here to the current one.
					Global.Res1 = (int) (((long) (ViewportRelMaxX - ViewportRelMinX) * ((long) CurMarkerX * (NextMarkerDisp - fDisp) + (long) NextMarkerX * (fDisp - CurMarkerDisp))) / ((long) MapInfo.ViewportWidth * (NextMarkerDisp - CurMarkerDisp)));
					Global.Res2 = (int) (((long) (ViewportRelMaxY - ViewportRelMinY) * ((long) CurMarkerY * (NextMarkerDisp - fDisp) + (long) NextMarkerY * (fDisp - CurMarkerDisp)) / ((long) MapInfo.MinViewportHeight * (NextMarkerDisp - CurMarkerDisp))));
				}
				// This direction is the raw marker difference and is not normalized.
				Global.Res3 = NextMarkerX - CurMarkerX;
				Global.Res4 = NextMarkerY - CurMarkerY;

				break;
			}
		}

		if (!bRetVal) {
			// Past the end: use the last point and the direction of the last segment
			CurMarkerX = Data [(PathOffset + 4 + ((NumMarkers - 2) * 3)) + 1];
			CurMarkerY = Data [(PathOffset + 4 + ((NumMarkers - 2) * 3)) + 2];
			NextMarkerX = Data [(PathOffset + 4 + ((NumMarkers - 1) * 3)) + 1];
			NextMarkerY = Data [(PathOffset + 4 + ((NumMarkers - 1) * 3)) + 2];
			if (PathOffset < RelPathsOffset) {
				Global.Res1 = NextMarkerX;
				Global.Res2 = NextMarkerY;
			} else {
				Global.Res1 = (ViewportRelMaxX - ViewportRelMinX) * NextMarkerX / MapInfo.ViewportWidth;
				Global.Res2 = (ViewportRelMaxY - ViewportRelMinY) * NextMarkerY / MapInfo.MinViewportHeight;
			}
			Global.Res3 = NextMarkerX - CurMarkerX;
			Global.Res4 = NextMarkerY - CurMarkerY;
		}

		// Absolute paths are shifted by their origin pair when there is one. Relative paths follow
		// the unshaken camera.
		if (PathOffset < RelPathsOffset) {
			if (Data [PathOffset + 1] != 0) {
				Global.Res1 += Data [Data [PathOffset + 1] + 0];
				Global.Res2 += Data [Data [PathOffset + 1] + 1];
			}
		} else {
			Global.Res1 += RefCamPosX;
			Global.Res2 += RefCamPosY;
		}
	}

	static int GetFirstPathMarkerOffset(int PathOffset)
	{
		int FirstMarkerOffset = PathOffset + 4 + (Data [PathOffset + 0] * 3);
		// 0 stands for "no marker" here and in UnpackPathMarker, so an empty event list returns 0.
		if (FirstMarkerOffset == Data [PathOffset + 2]) {
			return 0;
		} else {
			return FirstMarkerOffset;
		}
	}

	// Res1 = next marker offset (0 at the end), Res2 = type, Res3 = displacement, Res4..Res6 = parameters
	static void UnpackPathMarker(int PathOffset, int MarkerOffset)
	{
		Global.Res2 = Data [MarkerOffset];
		Global.Res3 = Global.FixedFromInt (Data [MarkerOffset + 1]);
		// Markers vary in length: type and displacement, then 0 to 3 parameters. Only the
		// parameters of this type are written, so the other Res values keep whatever they held
		// before.
		switch (Global.Res2) {
			case 0: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 1: Global.Res1 = MarkerOffset + 2; break;
			case 2: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 3: Global.Res1 = MarkerOffset + 4; Global.Res4 = Data [MarkerOffset + 2]; Global.Res5 = Data [MarkerOffset + 3]; break;
			case 4: Global.Res1 = MarkerOffset + 2; break;
			case 5: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 6: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 7: Global.Res1 = MarkerOffset + 4; Global.Res4 = Data [MarkerOffset + 2]; Global.Res5 = Data [MarkerOffset + 3]; break;
			case 8: Global.Res1 = MarkerOffset + 2; break;
			case 9: Global.Res1 = MarkerOffset + 5; Global.Res4 = Data [MarkerOffset + 2]; Global.Res5 = Data [MarkerOffset + 3]; Global.Res6 = Data [MarkerOffset + 4]; break;
			case 10: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 11: Global.Res1 = MarkerOffset + 2; break;
			case 12: Global.Res1 = MarkerOffset + 2; break;
			case 13: Global.Res1 = MarkerOffset + 2; break;
			case 14: Global.Res1 = MarkerOffset + 2; break;
			case 15: Global.Res1 = MarkerOffset + 2; break;
			case 16: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
		}

		if (Global.Res1 == Data [PathOffset + 2]) {
			Global.Res1 = 0;
		}
	}

	static void GetPathUnitRefsList(int PathOffset)
	{
		Global.Res1 = Data [PathOffset + 2];
		Global.Res2 = Data [PathOffset + 3];
	}

	static void InitCam()
	{
		int MarkerOffset;
		int CamDisp;

		fCamDisp = 0;

		CamPathMarkerOffset = GetFirstPathMarkerOffset (CamPathOffset);
		fCamSpeed = Script.Camera_fDefSpeed;
		fCamAccel = 0;
		LoopStartMarkerOffset = 0;
		ExitLoop = false;
		CamShakeStartTime = CamShakeEndTime = Time;

		fBoostAmount = Global.ReadInt ();
		BoostDuration = Global.ReadUnsignedShort ();

		// Global.Read* calls must stay in this order to match the stream.
		CamDisp = Global.FixedFromInt (Global.ReadDisp ());
		if (CamDisp == 0) {
			return;
		}

		// Skip the markers before the start displacement, keeping only their speed changes
		MarkerOffset = CamPathMarkerOffset;
		while (MarkerOffset != 0) {
			UnpackPathMarker (CamPathOffset, MarkerOffset);
			// A marker exactly at the start displacement is not consumed, so UpdateCam fires it.
			// Earlier markers only replay their speed effects, with acceleration taken as
			// finished.
			if (Global.Res3 >= CamDisp) {
				break;
			}
			MarkerOffset = Global.Res1;
			switch (Global.Res2) {
				case 2: { // Set Speed
					fCamSpeed = Global.Res4;
					break;
				}
				case 3: { // Accelerate To Speed
					fCamAccelEndSpeed = fCamSpeed = Global.Res4;
					break;
				}
			}
		}
		fCamDisp = CamDisp;
		CamPathMarkerOffset = MarkerOffset;
	}

	static void UpdateCam()
	{
		int NextMarkerOffset, MarkerDisp;
		int LoopCamPosX = Integer.MIN_VALUE;
		int LoopCamPosY = Integer.MIN_VALUE;

		// Set when the camera jumps back to the loop start
		boolean OverrideCamPos = false;
		int CutSceneId = -1;

		if (fCamAccel < 0) {
			fCamSpeed += fCamAccel;
			fCamSpeed = Math.max (fCamSpeed, fCamAccelEndSpeed);
		} else if (fCamAccel > 0) {
			fCamSpeed += fCamAccel;
			fCamSpeed = Math.min (fCamSpeed, fCamAccelEndSpeed);
		}

		// The camera does not move on the first tick, so markers at displacement 0 still fire.
		if (Time != 0) {
			if (SlowMoMode) {
				fCamDisp += fCamSpeed / 5;
			} else {
				fCamDisp += fCamSpeed;
			}
		}

		// Every marker the camera has reached fires this tick, possibly several.
		while (CamPathMarkerOffset != 0) {
			UnpackPathMarker (CamPathOffset, CamPathMarkerOffset);
			NextMarkerOffset = Global.Res1;
			MarkerDisp = Global.Res3;
			if (fCamDisp < MarkerDisp) {
				break;
			}

			switch (Global.Res2) {
				case 0: { // Begin Loop
					LoopStartMarkerOffset = CamPathMarkerOffset;
					LoopReqUnitCount = Global.Res4;
					LoopCurUnitCount = 0;
					if (LoopReqUnitCount != 0) {
						Game.ShowCountPane ();
					}
					break;
				}
				case 1: { // End Loop
					if (ExitLoop) {
						ExitLoop = false;
						LoopStartMarkerOffset = 0;
						if (LoopReqUnitCount != 0) {
							Game.HideCountPane ();
						}
					} else {
						// Only the position before the first jump this tick is kept, for the
						// offset applied below.
						if (!OverrideCamPos) {
							OverrideCamPos = true;

							CalcPathPoint (CamPathOffset, fCamDisp);
							LoopCamPosX = Global.Res1;
							LoopCamPosY = Global.Res2;
						}
						UnpackPathMarker (CamPathOffset, LoopStartMarkerOffset);
						NextMarkerOffset = Global.Res1;
						// The overshoot past the end marker carries over. With the loop start at
						// 100, the end at 500 and fCamDisp at 503, the result is 103. Resuming
						// after the start marker keeps LoopCurUnitCount.
						fCamDisp = Global.Res3 + (fCamDisp - MarkerDisp);
					}
					if (fBoostAmount != 0) {
						SmoothlyChangeCamSpeed (Math.min (fCamSpeed + fBoostAmount, Script.Camera_fMaxSpeed), BoostDuration);
					}
					break;
				}
				case 2: { // Set Speed
					fCamAccel = 0;
					fCamSpeed = Global.Res4;
					break;
				}
				case 3: { // Accelerate To Speed
					fCamAccelEndSpeed = Global.Res4;
					// The constant-acceleration rule is (v1² − v0²) / (2·Res5), done in long
					// because a product of two speeds overflows int. Speeds 2 and 4 with Res5 = 6
					// give 1.
					fCamAccel = (int) (((long) (fCamAccelEndSpeed - fCamSpeed) * (fCamSpeed + fCamAccelEndSpeed)) / (2 * ((long) Global.Res5)));
					break;
				}
				case 4: { // Finish Acceleration
					fCamAccel = 0;
					fCamSpeed = fCamAccelEndSpeed;
					break;
				}
				case 5: { // Activate Unit
					ActivateUnit (Global.Res4);
					break;
				}
				case 6: { // Activate Train
					ActivateTrain (Global.Res4);
					break;
				}
				case 7: { // Add Bonus
					AddBonusWithPath (Global.Res4, Global.Res5);
					break;
				}
				case 8: { // Activate Tanker Wing
					ActivateTankerWing ();
					break;
				}
				case 9: { // Activate Tanker Tail
					ActivateTankerTail (Global.Res4, Global.Res5, Global.Res6);
					break;
				}
				case 10: { // Enable Slow Mo
					EnableSlowMo (Global.Res4);
					break;
				}
				case 11: { // Disable Slow Mo
					DisableSlowMo ();
					break;
				}
				case 12: { // Activate Cyclop
					Cyclop.Activate ();
					break;
				}
				case 13: { // Activate Spider
					Spider.Activate ();
					break;
				}
				case 14: { // Disable Shoot
					Hero.DisableShoot ();
					break;
				}
				case 15: { // Enable Shoot
					Hero.EnableShoot ();
					break;
				}
				case 16: { // Start CutScene
					// The cutscene starts only after the camera and the loop offsets are updated.
					// If several markers fire in one tick, only the last one is used.
					CutSceneId = Global.Res4;
					break;
				}
			}
			CamPathMarkerOffset = NextMarkerOffset;
		}

		int PathLen = GetPathLen (CamPathOffset);
		if (fCamDisp >= PathLen) {
			fCamDisp = PathLen;
			switch (PlayMode) {
				case 0: {
					Hero.Leave ();
					break;
				}
				case 1: {
					ExitSuccess ();
					break;
				}
				case 2: {
					// This check repeats on every tick while the camera stays at the end of the
					// path.
					if (NumDestroyedWeakEnemies >= ReqUnitCount) {
						ExitSuccess ();
					} else {
						Bomber.Health = 0;
					}
					break;
				}
			}
		}

		CalcPathPoint (CamPathOffset, fCamDisp);
		RefCamPosX = RealCamPosX = Global.Res1;
		RefCamPosY = RealCamPosY = Global.Res2;

		// Shake moves only the Real position. The Ref position and viewport stay free of shake.
		if (Time < CamShakeEndTime) {
			AnimPlayer.SetPos (0, 0);
			AnimPlayer.GetMarkerPos (Anim.CameraShake, Anim.CameraShake_Background, Time - CamShakeStartTime); RealCamPosX -= Global.Res1; RealCamPosY -= Global.Res2;
		}

		RefViewportMinX = RefCamPosX + ViewportRelMinX;
		RefViewportMaxX = RefCamPosX + ViewportRelMaxX;
		RefViewportMinY = RefCamPosY + ViewportRelMinY;
		RefViewportMaxY = RefCamPosY + ViewportRelMaxY;

		RealViewportMinX = RealCamPosX + ViewportRelMinX;
		RealViewportMaxX = RealCamPosX + ViewportRelMaxX;
		RealViewportMinY = RealCamPosY + ViewportRelMinY;
		RealViewportMaxY = RealCamPosY + ViewportRelMaxY;

		CalcPerspectiveBiases ();

		if (OverrideCamPos) {
			ResetAbsUnits ();
			ResetAbsThings ();

			// This is the jump from the pre-loop position to the new one, applied to the objects
			// so that they keep their place relative to the camera.
			int LoopOffsetX = RefCamPosX - LoopCamPosX;
			int LoopOffsetY = RefCamPosY - LoopCamPosY;
			Bomber.LoopOffset (LoopOffsetX, LoopOffsetY);
			Cyclop.LoopOffset (LoopOffsetX, LoopOffsetY);
			Spider.LoopOffset (LoopOffsetX, LoopOffsetY);
			CutScene_LoopOffset (LoopOffsetX, LoopOffsetY);
			Bonuses_LoopOffset (LoopOffsetX, LoopOffsetY);
		}

		if (CutSceneId != -1) {
			StartCutScene (CutSceneId);
		}
	}

	static void ExitLoop()
	{
		ExitLoop = true;
	}

	static boolean RectOverlapsRefViewport(int MinX, int MaxX, int MinY, int MaxY)
	{
		return Global.RectsOverlap (MinX, MaxX, MinY, MaxY, RefViewportMinX, RefViewportMaxX, RefViewportMinY, RefViewportMaxY);
	}

	static boolean RectOverlapsRealViewport(int MinX, int MaxX, int MinY, int MaxY)
	{
		return Global.RectsOverlap (MinX, MaxX, MinY, MaxY, RealViewportMinX, RealViewportMaxX, RealViewportMinY, RealViewportMaxY);
	}

	static boolean RectIsInsideRefViewport(int MinX, int MaxX, int MinY, int MaxY)
	{
		return (RefViewportMinX <= MinX) && (MaxX <= RefViewportMaxX) && (RefViewportMinY <= MinY) && (MaxY <= RefViewportMaxY);
	}

	static void ShakeCam()
	{
		// A new shake starts only when none is running. A running shake is extended, and its end
		// is never moved earlier.
		if (Time >= CamShakeEndTime) {
			CamShakeStartTime = Time;
		}
		CamShakeEndTime = Math.max (CamShakeEndTime, Time + 2);
	}

	static void SmoothlyChangeCamSpeed(int fSpeed, int Duration)
	{
		// Duration must not be 0. Integer division truncates, so a change smaller than Duration
		// yields a step of 0 and the speed stays put.
		fCamAccel = (fSpeed - fCamSpeed) / Duration;
		fCamAccelEndSpeed = fSpeed;
	}


	/**
	 * When all 100 slots are used, the slot with the smallest create time is reused, with the
	 * first one winning on ties.
	 */
	static int AllocBullet()
	{
		if (NumBullets < 100) {
			return (NumBullets += 1) - 1;
		} else {
			int Bullet_Index;

			int UnitTime;
			int Result_UnitTime = Integer.MAX_VALUE, Result_UnitIndex = 0;
			Bullet_Index = 0;
			// No free slot: reuse the oldest bullet
			while (Bullet_Index < 100) {
				UnitTime = Bullets_CreateTime [Bullet_Index];
				if (UnitTime < Result_UnitTime) {
					Result_UnitTime = UnitTime;
					Result_UnitIndex = Bullet_Index;
				}

				Bullet_Index++;
			}

			return Result_UnitIndex;
		}
	}

	static void FreeBullet(int BulletIndex)
	{
		// Move the last bullet into the freed slot
		if (BulletIndex != NumBullets - 1) {
			Bullets_Type [BulletIndex] = Bullets_Type [NumBullets - 1];
			Bullets_Party [BulletIndex] = Bullets_Party [NumBullets - 1];
			Bullets_CreateTime [BulletIndex] = Bullets_CreateTime [NumBullets - 1];
			Bullets_Damage [BulletIndex] = Bullets_Damage [NumBullets - 1];
			Bullets_Special [BulletIndex] = Bullets_Special [NumBullets - 1];
			Bullets_fPosX [BulletIndex] = Bullets_fPosX [NumBullets - 1];
			Bullets_fPosY [BulletIndex] = Bullets_fPosY [NumBullets - 1];
			Bullets_fVelX [BulletIndex] = Bullets_fVelX [NumBullets - 1];
			Bullets_fVelY [BulletIndex] = Bullets_fVelY [NumBullets - 1];
		}
		NumBullets--;
	}

	/**
	 * A reused slot keeps its old type, damage, position and velocity, so the setters below must
	 * fill them. They write to NewBulletIndex, which is valid only until EndNewBullet.
	 */
	static void BeginNewBullet()
	{
		NewBulletIndex = AllocBullet ();
		Bullets_Party [NewBulletIndex] = 1;
		Bullets_CreateTime [NewBulletIndex] = Time;
		Bullets_Special [NewBulletIndex] = 0;
	}

	static void NewBullet_SetType(int Type)
	{
		Bullets_Type [NewBulletIndex] = (byte) Type;
	}

	static void NewBullet_SetParty(int Party)
	{
		Bullets_Party [NewBulletIndex] = (byte) Party;
	}

	static void NewBullet_SetDamage(int Damage)
	{
		Bullets_Damage [NewBulletIndex] = (short) Damage;
	}

	static void NewBullet_SetPos(int x, int y)
	{
		// The position is kept in fixed point relative to the unshaken camera.
		Bullets_fPosX [NewBulletIndex] = Global.FixedFromInt (x - RefCamPosX);
		Bullets_fPosY [NewBulletIndex] = Global.FixedFromInt (y - RefCamPosY);
	}

	static void NewBullet_SetVel(int fx, int fy)
	{
		Bullets_fVelX [NewBulletIndex] = fx;
		Bullets_fVelY [NewBulletIndex] = fy;
	}

	static void NewBullet_SetSpecial(int Special)
	{
		Bullets_Special [NewBulletIndex] = (byte) Special;
	}

	static void EndNewBullet()
	{
		NewBulletIndex = -1;
	}

// Bullet update and paint routines of the map.
  // Bullets
  static void UpdateBullets()
  {
    int i = 0;
    // i advances only when the bullet is kept. After FreeBullet the same index is visited again.
    // NumBullets starts at -1, so nothing runs until RemoveAllBullets sets it to 0.
    while (i < NumBullets)
    {
      int dt = Time - Bullets_CreateTime[i];

      int VelX = Bullets_fVelX[i], VelY = Bullets_fVelY[i];
      // Skip the movement on the tick the bullet was created.
      if (dt !=0)
      {
        byte Special = Bullets_Special[i];

        // Special 2 and 3 steer towards the target each tick. Other values keep their velocity and
        // fly straight.
        if (Special == 2 || Special == 3)
        {
          // The angCos and angSin pairs give a fixed turn per tick. 343/16384 is about 0.021 rad,
          // roughly 1.2 degrees. 143/16384 is roughly 0.5 degrees. Since cos² + sin² is almost
          // 16384², the turn leaves the speed nearly unchanged.
          int MinSpeed, angCos, angSin;

          // RocketMode
          if (Special == 2)
          {
            MinSpeed = Script.Cyclop_fGunAttack1BulletSpeed;
            angCos = 16380;
            angSin = 343;
          }
          // RocketModeNASA
          else
          {
            MinSpeed = Script.Cyclop_fGunAttack2BulletSpeed;
            angCos = 16383;
            angSin = 143;
          }

          int 
            PlayerX = Global.RoundFixed(Bullets_fPosX[i]) + RefCamPosX,
            PlayerY = Global.RoundFixed(Bullets_fPosY[i]) + RefCamPosY;

          // get the target position into Global.Res1 / Global.Res2
          CalcShootTargetPos(PlayerX, PlayerY);

          // Res1 and Res2 are read into locals at once, because CalcVel and TransformRect
          // overwrite the same globals.
          int 
            dx = Global.Res1 - PlayerX, 
            dy = Global.Res2 - PlayerY;

          // This is the cross product of the velocity and the target offset, taken in long so the
          // products cannot overflow int. Its sign picks the turn direction. Zero means the
          // velocity is parallel to the offset, either at the target or straight away from it, and
          // no turn happens.
          long sign = (long) VelX * dy - (long) VelY * dx;

          // Rotate the velocity one step towards the target.
          if (sign > 0)
          {
            long OldVelX = VelX, OldVelY = VelY;

            // Angles are 14-bit fixed point, with 16384 standing for 1.0. Adding 8192 rounds to
            // the nearest value before the shift. The shift binds looser than + and -, so the
            // whole sum is shifted.
            VelX = (int) (angCos * OldVelX + 8192L - angSin * OldVelY >> 14);

            VelY = (int) (angSin * OldVelX + 8192L + angCos * OldVelY >> 14);

            long r = (long) VelX * dy - (long) VelY * dx;

            // If the rotation went past the target direction, aim straight at the target.
            if (r < 0)
            {
              // CalcVel replaces Global.Res1 and Res2, which now hold the new velocity. After this
              // snap the speed comes from MinSpeed, not from the rotated vector.
              CalcVel(dx, dy, MinSpeed);

              VelX = Global.Res1;
              VelY = Global.Res2;
            }
          }
          else
            if (sign < 0)
            {
              long OldVelX = VelX, OldVelY = VelY;

              VelX = (int) (angCos * OldVelX + 8192L + angSin * OldVelY >> 14);

              VelY = (int) (8192L - angSin * OldVelX + angCos * OldVelY >> 14);

              long r = (long) VelX * dy - (long) VelY * dx;

              if (r > 0)
              {
                CalcVel(dx, dy, MinSpeed);

                VelX = Global.Res1;
                VelY = Global.Res2;
              }
            }

          // update speed
          Bullets_fVelX[i] = VelX;
          Bullets_fVelY[i] = VelY;
        }

        // Slow-mo mode.
        if (SlowMoMode && Bullets_Party[i] == 1)
        {
          // Only party 1 bullets slow down, and only in movement; the stored velocity stays full.
          // Integer division truncates toward zero, so a component below 5 in magnitude does not
          // move at all.
          Bullets_fPosX[i] += (VelX / 5);
          Bullets_fPosY[i] += (VelY / 5);
        }
        else
        {
          Bullets_fPosX[i] += VelX;
          Bullets_fPosY[i] += VelY;
        }
      }


      int 
        PosX = RefCamPosX + Global.RoundFixed(Bullets_fPosX[i]),
        PosY = RefCamPosY + Global.RoundFixed(Bullets_fPosY[i]);


      // Set the bullet position for animation calculations.
      AnimPlayer.SetPos(PosX, PosY);

      byte Type = Bullets_Type[i];
      
      // RotStep must survive into the collision switch below. Types 5 and 12 pick their collision
      // box from the RotStep & 3 computed here, so both switches must handle the same types.
      int RotStep = Integer.MIN_VALUE;


      switch (Type)
      {
        case 0:
          // The FindClosestDir4 result is offset by 1 before rotating. Type 13 uses an offset of 3
          // instead.
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM1_MinX, AM.BulletM1_MaxX, AM.BulletM1_MinY, AM.BulletM1_MaxY);
          break;
            
        case 1:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM2_MinX, AM.BulletM2_MaxX, AM.BulletM2_MinY, AM.BulletM2_MaxY);
          break;
            
        case 2:
          AnimPlayer.TransformRect(AM.BulletM3_MinX, AM.BulletM3_MaxX, AM.BulletM3_MinY, AM.BulletM3_MaxY);
          break;
            
        case 3:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM4_MinX, AM.BulletM4_MaxX, AM.BulletM4_MinY, AM.BulletM4_MaxY);
          break;
            
        case 4:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM5_MinX, AM.BulletM5_MaxX, AM.BulletM5_MinY, AM.BulletM5_MaxY);
          break;
            
        case 5:
          // RotStep >> 2 is the coarse step passed to Rotate, and RotStep & 3 picks one of four
          // sprite variants. For example, 9 gives Rotate(2) with Move2.
          RotStep = FindClosestDir16(VelX, VelY);
          AnimPlayer.Rotate(RotStep >> 2);
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.TransformRect(AM.BulletM6Move1_MinX, AM.BulletM6Move1_MaxX, AM.BulletM6Move1_MinY, AM.BulletM6Move1_MaxY);
              break;
            case 1:
              AnimPlayer.TransformRect(AM.BulletM6Move2_MinX, AM.BulletM6Move2_MaxX, AM.BulletM6Move2_MinY, AM.BulletM6Move2_MaxY);
              break;
            case 2:
              AnimPlayer.TransformRect(AM.BulletM6Move3_MinX, AM.BulletM6Move3_MaxX, AM.BulletM6Move3_MinY, AM.BulletM6Move3_MaxY);
              break;
            case 3:
              AnimPlayer.TransformRect(AM.BulletM6Move4_MinX, AM.BulletM6Move4_MaxX, AM.BulletM6Move4_MinY, AM.BulletM6Move4_MaxY);
              break;
          }
          break;
            
        case 6:
          AnimPlayer.TransformRect(AM.BulletM7_MinX, AM.BulletM7_MaxX, AM.BulletM7_MinY, AM.BulletM7_MaxY);
          break;
            
        case 7:
          AnimPlayer.TransformRect(AM.BulletM8_MinX, AM.BulletM8_MaxX, AM.BulletM8_MinY, AM.BulletM8_MaxY);
          break;
            
        case 8:
          AnimPlayer.TransformRect(AM.BulletM9_MinX, AM.BulletM9_MaxX, AM.BulletM9_MinY, AM.BulletM9_MaxY);
          break;
            
        case 9:
          AnimPlayer.TransformRect(AM.BulletM10_MinX, AM.BulletM10_MaxX, AM.BulletM10_MinY, AM.BulletM10_MaxY);
          break;
            
        case 10:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM11_MinX, AM.BulletM11_MaxX, AM.BulletM11_MinY, AM.BulletM11_MaxY);
          break;
            
        case 11:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM12_MinX, AM.BulletM12_MaxX, AM.BulletM12_MinY, AM.BulletM12_MaxY);
          break;
            
        case 12:
          RotStep = FindClosestDir16(VelX, VelY);
          AnimPlayer.Rotate((RotStep >> 2));
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.TransformRect(AM.RocketMove1_MinX, AM.RocketMove1_MaxX, AM.RocketMove1_MinY, AM.RocketMove1_MaxY);
              break;
            case 1:
              AnimPlayer.TransformRect(AM.RocketMove2_MinX, AM.RocketMove2_MaxX, AM.RocketMove2_MinY, AM.RocketMove2_MaxY);
              break;
            case 2:
              AnimPlayer.TransformRect(AM.RocketMove3_MinX, AM.RocketMove3_MaxX, AM.RocketMove3_MinY, AM.RocketMove3_MaxY);
              break;
            case 3:
              AnimPlayer.TransformRect(AM.RocketMove4_MinX, AM.RocketMove4_MaxX, AM.RocketMove4_MinY, AM.RocketMove4_MaxY);
              break;
          }
          break;
        case 13:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 3);
          AnimPlayer.TransformRect(AM.BomberBomb_MinX, AM.BomberBomb_MaxX, AM.BomberBomb_MinY, AM.BomberBomb_MaxY);
          break;
        default:
          RotStep = 0;
          break;
       }

      
      // TransformRect leaves MinX, MaxX, MinY and MaxY in Res1..Res4. The render bounds are tested
      // here, before the collision switch overwrites them. A bullet whose bounds leave the view is
      // freed without a collision test.
      if (RectOverlapsRefViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4))
      {
        // Get the collision box instead of the bounds used for rendering.
        switch (Type)
        {
          case 0:
            AnimPlayer.TransformRect(AM.BulletM1_CollisionBoxMinX, AM.BulletM1_CollisionBoxMaxX,
                                     AM.BulletM1_CollisionBoxMinY, AM.BulletM1_CollisionBoxMaxY);
            break;
          
          case 1:
            AnimPlayer.TransformRect(AM.BulletM2_CollisionBoxMinX, AM.BulletM2_CollisionBoxMaxX,
                                     AM.BulletM2_CollisionBoxMinY, AM.BulletM2_CollisionBoxMaxY);
            break;
          
          case 2:
            AnimPlayer.TransformRect(AM.BulletM3_CollisionBoxMinX, AM.BulletM3_CollisionBoxMaxX,
                                     AM.BulletM3_CollisionBoxMinY, AM.BulletM3_CollisionBoxMaxY);
            break;
          
          case 3:
            AnimPlayer.TransformRect(AM.BulletM4_CollisionBoxMinX, AM.BulletM4_CollisionBoxMaxX,
                                     AM.BulletM4_CollisionBoxMinY, AM.BulletM4_CollisionBoxMaxY);
            break;
          
          case 4:
            AnimPlayer.TransformRect(AM.BulletM5_CollisionBoxMinX, AM.BulletM5_CollisionBoxMaxX,
                                     AM.BulletM5_CollisionBoxMinY, AM.BulletM5_CollisionBoxMaxY);
            break;
          
          case 5:
            switch (RotStep & 3)
            {
              case 0:
                AnimPlayer.TransformRect(AM.BulletM6Move1_CollisionBoxMinX, AM.BulletM6Move1_CollisionBoxMaxX,
                                         AM.BulletM6Move1_CollisionBoxMinY, AM.BulletM6Move1_CollisionBoxMaxY);
                break;
              case 1:
                AnimPlayer.TransformRect(AM.BulletM6Move2_CollisionBoxMinX, AM.BulletM6Move2_CollisionBoxMaxX,
                                         AM.BulletM6Move2_CollisionBoxMinY, AM.BulletM6Move2_CollisionBoxMaxY);
                break;
              case 2:
                AnimPlayer.TransformRect(AM.BulletM6Move3_CollisionBoxMinX, AM.BulletM6Move3_CollisionBoxMaxX,
                                         AM.BulletM6Move3_CollisionBoxMinY, AM.BulletM6Move3_CollisionBoxMaxY);
                break;
              case 3:
                AnimPlayer.TransformRect(AM.BulletM6Move4_CollisionBoxMinX, AM.BulletM6Move4_CollisionBoxMaxX,
                                         AM.BulletM6Move4_CollisionBoxMinY, AM.BulletM6Move4_CollisionBoxMaxY);
                break;
            }
            break;
          
          case 6:
            AnimPlayer.TransformRect(AM.BulletM7_CollisionBoxMinX, AM.BulletM7_CollisionBoxMaxX,
                                     AM.BulletM7_CollisionBoxMinY, AM.BulletM7_CollisionBoxMaxY);
            break;
          
          case 7:
            AnimPlayer.TransformRect(AM.BulletM8_CollisionBoxMinX, AM.BulletM8_CollisionBoxMaxX,
                                     AM.BulletM8_CollisionBoxMinY, AM.BulletM8_CollisionBoxMaxY);
            break;
          
          case 8:
            AnimPlayer.TransformRect(AM.BulletM9_CollisionBoxMinX, AM.BulletM9_CollisionBoxMaxX,
                                     AM.BulletM9_CollisionBoxMinY, AM.BulletM9_CollisionBoxMaxY);
            break;
          
          case 9:
            AnimPlayer.TransformRect(AM.BulletM10_CollisionBoxMinX, AM.BulletM10_CollisionBoxMaxX,
                                     AM.BulletM10_CollisionBoxMinY, AM.BulletM10_CollisionBoxMaxY);
            break;
          
          case 10:
            AnimPlayer.TransformRect(AM.BulletM11_CollisionBoxMinX, AM.BulletM11_CollisionBoxMaxX,
                                     AM.BulletM11_CollisionBoxMinY, AM.BulletM11_CollisionBoxMaxY);
            break;
          
          case 11:
            AnimPlayer.TransformRect(AM.BulletM12_CollisionBoxMinX, AM.BulletM12_CollisionBoxMaxX,
                                     AM.BulletM12_CollisionBoxMinY, AM.BulletM12_CollisionBoxMaxY);
            break;
          
          case 12:
            switch (RotStep & 3)
            {
              case 0:
                AnimPlayer.TransformRect(AM.RocketMove1_CollisionBoxMinX, AM.RocketMove1_CollisionBoxMaxX,
                                         AM.RocketMove1_CollisionBoxMinY, AM.RocketMove1_CollisionBoxMaxY);
                break;
              case 1:
                AnimPlayer.TransformRect(AM.RocketMove2_CollisionBoxMinX, AM.RocketMove2_CollisionBoxMaxX,
                                         AM.RocketMove2_CollisionBoxMinY, AM.RocketMove2_CollisionBoxMaxY);
                break;
              case 2:
                AnimPlayer.TransformRect(AM.RocketMove3_CollisionBoxMinX, AM.RocketMove3_CollisionBoxMaxX,
                                         AM.RocketMove3_CollisionBoxMinY, AM.RocketMove3_CollisionBoxMaxY);
                break;
              case 3:
                AnimPlayer.TransformRect(AM.RocketMove4_CollisionBoxMinX, AM.RocketMove4_CollisionBoxMaxX,
                                         AM.RocketMove4_CollisionBoxMinY, AM.RocketMove4_CollisionBoxMaxY);
                break;
            }
            break;
          case 13:
            AnimPlayer.TransformRect(AM.BomberBomb_CollisionBoxMinX, AM.BomberBomb_CollisionBoxMaxX,
                                     AM.BomberBomb_CollisionBoxMinY, AM.BomberBomb_CollisionBoxMaxY);
            break;
        }

        // The box, damage and a cleared BulletHit are set before enumerating. Only a hit found for
        // this bullet then removes it.
        BulletCollBoxMinX = Global.Res1;
        BulletCollBoxMaxX = Global.Res2;
        BulletCollBoxMinY = Global.Res3;
        BulletCollBoxMaxY = Global.Res4;

        EnumCollGeomMode = 0;
        BulletHit = false;
        CollDamage = Bullets_Damage[i];

        // Party 0 is tested against enemy geometry and party 1 against the player. Any other value
        // never collides and lives until it leaves the view.
        switch (Bullets_Party[i])
        {
          case 0:
            EnumEnemyCollGeom();
            break;
          case 1:
            EnumPlayerCollGeom();
            break;
        }


        if (BulletHit)
        {
          // Remove bullet only in case if it hit something.
          FreeBullet(i);
        }
        else
          i++;
      }
      else
      {
        // In bomber mode a bullet leaving the viewport damages the bomber.
        if(Map.PlayMode == 2)
        {
          // Damage is applied whatever the bullet's party. The bullet is then freed as in any
          // other mode.
          Bomber.TakeDamage(Bullets_Damage[i]);
        }
        
        FreeBullet(i);
      }

    }
  }
  
  
  static void RemoveAllBullets()
  {
    // Only the count is reset. The array contents stay but are ignored, since every loop is
    // bounded by NumBullets.
    NumBullets = 0;
  }
  
  
  static void PaintBullets()
  {
    // Each bullet starts from the saved base transform, so one bullet's translation and rotation
    // do not carry into the next. RestoreTransform at the end undoes the save.
    AnimPlayer.SaveTransform();


    for (int i = 0; i < NumBullets; i++)
    {
      AnimPlayer.CopySavedTransform();
        
      // translate to the bullet position
      AnimPlayer.Translate(RefCamPosX + Global.RoundFixed(Bullets_fPosX[i]), RefCamPosY + Global.RoundFixed(Bullets_fPosY[i]));
      

      // get bullet velocity
      int RocketDirX = Bullets_fVelX[i];
      int RocketDirY = Bullets_fVelY[i];

      // The age in ticks drives the animation frame. It is 0 on the creation tick, the same tick
      // on which UpdateBullets skips the move.
      int dt = Time - Bullets_CreateTime[i];
      int RotStep = 0;

      // This switch must mirror the one in UpdateBullets, so the painted sprite matches the
      // rotation and box used for collision. Types not listed are not painted.
      switch (Bullets_Type[i])
      {
        case 0:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM1, dt);
          break;
            
        case 1:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM2, dt);
          break;
        
        case 2:
          AnimPlayer.Paint(AM.BulletM3, dt);
          break;
        
        case 3:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM4, dt);
          break;
        
        case 4:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM5, dt);
          break;
        
        case 5:
          RotStep = FindClosestDir16(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep >> 2);
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.Paint(AM.BulletM6Move1, dt);
              break;
            case 1:
              AnimPlayer.Paint(AM.BulletM6Move2, dt);
              break;
            case 2:
              AnimPlayer.Paint(AM.BulletM6Move3, dt);
              break;
            case 3:
              AnimPlayer.Paint(AM.BulletM6Move4, dt);
              break;
          }
          break;
        
        case 6:
          AnimPlayer.Paint(AM.BulletM7, dt);
          break;
        
        case 7:
          AnimPlayer.Paint(AM.BulletM8, dt);
          break;
        
        case 8:
          AnimPlayer.Paint(AM.BulletM9, dt);
          break;
        
        case 9:
          AnimPlayer.Paint(AM.BulletM10, dt);
          break;
        
        case 10:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM11, dt);
          break;
        
        case 11:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM12, dt);
          break;
        
        case 12:
          RotStep = FindClosestDir16(RocketDirX, RocketDirY);
          AnimPlayer.Rotate((RotStep >> 2));
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.Paint(AM.RocketMove1, dt);
              break;
            case 1:
              AnimPlayer.Paint(AM.RocketMove2, dt);
              break;
            case 2:
              AnimPlayer.Paint(AM.RocketMove3, dt);
              break;
            case 3:
              AnimPlayer.Paint(AM.RocketMove4, dt);
              break;
          }
          break;
        case 13:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate((RotStep-3));
          AnimPlayer.Paint(AM.BomberBomb, dt);
          break;
      }

    }


    AnimPlayer.RestoreTransform();
  }

/**
 * This class defines game map and its objects.
 *
 */
	/**
	 * Mark bullet animations.
	 */
	static void MarkAnimsForBullets() {
		AnimPlayer.Mark(AM.BulletM1, 15);
		AnimPlayer.Mark(AM.BulletM2, 15);
		AnimPlayer.Mark(AM.BulletM3, 1);
		AnimPlayer.Mark(AM.BulletM4, 15);
		AnimPlayer.Mark(AM.BulletM5, 15);
		AnimPlayer.Mark(AM.BulletM6Move1, 15);
		AnimPlayer.Mark(AM.BulletM6Move2, 15);
		AnimPlayer.Mark(AM.BulletM6Move3, 15);
		AnimPlayer.Mark(AM.BulletM6Move4, 15);
		AnimPlayer.Mark(AM.BulletM7, 1);
		AnimPlayer.Mark(AM.BulletM8, 1);
		AnimPlayer.Mark(AM.BulletM9, 1);
		AnimPlayer.Mark(AM.BulletM10, 1);
		AnimPlayer.Mark(AM.BulletM11, 15);
		AnimPlayer.Mark(AM.BulletM12, 15);
		AnimPlayer.Mark(AM.RocketMove1, 15);
		AnimPlayer.Mark(AM.RocketMove2, 15);
		AnimPlayer.Mark(AM.RocketMove3, 15);
		AnimPlayer.Mark(AM.RocketMove4, 15);
		AnimPlayer.Mark(AM.BomberBomb, 15);
	}

	/**
	 * Test collision when hero shoot with laser.
	 */
	static void TestCollHeroLaserRaysWithEnemies() {
		// Laser hits are only tested when PlayMode is 0.
		if (PlayMode != 0 || !Hero.HasLaserRays())
			return;
		for (int RayIdx = 0; RayIdx < 2; RayIdx++) {
			int RayCollBoxMinX, RayCollBoxMaxX, RayCollBoxMinY, RayCollBoxMaxY;
			switch (RayIdx) {
			case 0:
				RayCollBoxMinX = Hero.LaserRay1CollBoxMinX;
				RayCollBoxMaxX = Hero.LaserRay1CollBoxMaxX;
				RayCollBoxMinY = Hero.LaserRay1CollBoxMinY;
				RayCollBoxMaxY = Hero.LaserRay1CollBoxMaxY;
				break;
			case 1:
				RayCollBoxMinX = Hero.LaserRay2CollBoxMinX;
				RayCollBoxMaxX = Hero.LaserRay2CollBoxMaxX;
				RayCollBoxMinY = Hero.LaserRay2CollBoxMinY;
				RayCollBoxMaxY = Hero.LaserRay2CollBoxMaxY;
				break;
			default:
				RayCollBoxMinX = RayCollBoxMaxX = RayCollBoxMinY = RayCollBoxMaxY = 0;
				break;
			}
			// divide laser ray into 5 segments, check collide with each segments.
			boolean HadHitRayCollBox = false;
			BulletCollBoxMinX = RayCollBoxMinX;
			BulletCollBoxMaxX = RayCollBoxMaxX;
			// Each of the 5 slices runs its own enumeration with BulletHit cleared, and
			// ExitEnumCollGeom ends an enumeration at its first hit. So one ray deals CollDamage
			// at most 5 times per call. The slices are contiguous: a ray spanning y 0..100 gives
			// 0-20, 20-40, ..., 80-100, each clipped to the reference viewport.
			for (int RayIdx2 = 0; RayIdx2 < 5; RayIdx2++) {
				BulletCollBoxMinY = Math.max(
						(RayCollBoxMaxY - RayCollBoxMinY) * RayIdx2 / 5 + RayCollBoxMinY,
						RefViewportMinY);
				BulletCollBoxMaxY = Math.min(
						(RayCollBoxMaxY - RayCollBoxMinY) * (RayIdx2 + 1) / 5
								+ RayCollBoxMinY, RefViewportMaxY);
				// Slices with no height after clipping are skipped, as are those left empty by
				// integer division on rays shorter than 5.
				if (BulletCollBoxMinY < BulletCollBoxMaxY) {
					EnumCollGeomMode = 0;
					BulletHit = false;
					CollDamage = 5;
					EnumEnemyCollGeom();
					if (HadHitRayCollBox || BulletHit) {
						HadHitRayCollBox = true;
					}
				}
			}
			
			// The hit time is stamped once per ray, however many slices hit.
			if (HadHitRayCollBox) {
				switch (RayIdx) {
				case 0:
					Hero.Laser1HitTime = Time;
					break;
				case 1:
					Hero.Laser2HitTime = Time;
					break;
				default:
					;
				}
			}
		}
	}
	
	/**
	 * Before collision test is performed, the main algorithm uses this function to enumerate
	 * collision boxes of an object. Return value indicates if collision is detected.
	 * This method takes the box encoded in the Data array.
	 * @param BoxStart The starting position of the array that is assumed to contain four
	 * integers defining the rectangle box in this order: Left, Right, Top, Bottom.
	 * @return true if collision is detected.
	 */
	static boolean YieldCollABox(int BoxStart) {
		return YieldCollABox(Data[BoxStart + 0], Data[BoxStart + 1],
				Data[BoxStart + 2], Data[BoxStart + 3]);
	}
	
	/**
	 * Before collision test is performed, the main algorithm uses this function to enumerate
	 * collision boxes of an object. Return value indicates if collision is detected.
	 * This method takes the box as separate values.
	 * @param BoxMinX left of the box.
	 * @param BoxMaxX right of the box.
	 * @param BoxMinY top of the box.
	 * @param BoxMaxY bottom of the box.
	 * @return true if collision is detected.
	 */
	static boolean YieldCollABox(int BoxMinX, int BoxMaxX, int BoxMinY,
			int BoxMaxY) {
		switch (EnumCollGeomMode) {
		case 0:
			BodyMinX = BulletCollBoxMinX;
			BodyMaxX = BulletCollBoxMaxX;
			BodyMinY = BulletCollBoxMinY;
			BodyMaxY = BulletCollBoxMaxY;
			if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				// In bullet mode a hit also sets BulletHit, which ends the enumeration through
				// ExitEnumCollGeom.
				BulletHit = true;
				return true;
			}
			return false;
		case 1:
			BodyMinX = Hero.CollBox1MinX;
			BodyMaxX = Hero.CollBox1MaxX;
			BodyMinY = Hero.CollBox1MinY;
			BodyMaxY = Hero.CollBox1MaxY;
			if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				return true;
			}
			BodyMinX = Hero.CollBox2MinX;
			BodyMaxX = Hero.CollBox2MaxX;
			BodyMinY = Hero.CollBox2MinY;
			BodyMaxY = Hero.CollBox2MaxY;
			if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				return true;
			}
			return false;
		case 2:
			// BomberTurretIndex is a static field, so after a hit it still holds the index of the
			// turret that was hit; after a miss it ends at 6. Only turrets 4 and 5 with health
			// above 0 are tested, each with the TurretShoot1 collision box.
			for (BomberTurretIndex = 4; BomberTurretIndex <= 5; BomberTurretIndex++) {
				if (Bomber.Turrets_Health[BomberTurretIndex] > 0) {
					int BomberTurretPosX = Bomber.Turrets_PosX[BomberTurretIndex];
					int BomberTurretPosY = Bomber.Turrets_PosY[BomberTurretIndex];
					BodyMinX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMinX;
					BodyMaxX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMaxX;
					BodyMinY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMinY;
					BodyMaxY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMaxY;
					if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
						return true;
					}
				}
			}
			return false;
		case 3:
			// true if a sampled point of the box lies within the blast radius.
			for (int TestX = 0; TestX <= 8; TestX++) {
				int TestPosX = BoxMinX + ((BoxMaxX - BoxMinX) * TestX >> 3);
				for (int TestY = 0; TestY <= 8; TestY++) {
					int TestPosY = BoxMinY + ((BoxMaxY - BoxMinY) * TestY >> 3);
					if ((TestPosX - BlastCenterX) * (TestPosX - BlastCenterX)
							+ (TestPosY - BlastCenterY)
							* (TestPosY - BlastCenterY) <= BlastRadius
							* BlastRadius) {
						DebrisPosX = TestPosX;
						DebrisPosY = TestPosY;
						return true;
					}
				}
			}
			return false;
		case 4:
			// enemy debris.
			if (RectOverlapsRefViewport(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				// Only overlap with the viewport is checked here, not the body box. The debris
				// position is the box center.
				DebrisPosX = (BoxMinX + BoxMaxX) >> 1;
				DebrisPosY = (BoxMinY + BoxMaxY) >> 1;
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Before collision test is performed, the main algorithm uses this function to enumerate
	 * collision boxes of an object. Return value indicates if collision is detected.
	 * @param BoxStart The starting position of the array that is assumed to contain four
	 * vertices of the rotated rectangle box.
	 * @return true if collision is detected.
	 */
	static boolean YieldCollRBox(int BoxStart) {
		switch (EnumCollGeomMode) {
		case 0:
			BodyMinX = BulletCollBoxMinX;
			BodyMaxX = BulletCollBoxMaxX;
			BodyMinY = BulletCollBoxMinY;
			BodyMaxY = BulletCollBoxMaxY;
			if (TestHitWithRCollBox(BoxStart)) {
				BulletHit = true;
				return true;
			}
			return false;
		case 1:
			BodyMinX = Hero.CollBox1MinX;
			BodyMaxX = Hero.CollBox1MaxX;
			BodyMinY = Hero.CollBox1MinY;
			BodyMaxY = Hero.CollBox1MaxY;
			if (TestHitWithRCollBox(BoxStart)) {
				return true;
			}
			BodyMinX = Hero.CollBox2MinX;
			BodyMaxX = Hero.CollBox2MaxX;
			BodyMinY = Hero.CollBox2MinY;
			BodyMaxY = Hero.CollBox2MaxY;
			if (TestHitWithRCollBox(BoxStart)) {
				return true;
			}
			return false;
		case 2:
			// This is the same turret scan as in YieldCollABox; BomberTurretIndex keeps the hit
			// turret's index.
			for (BomberTurretIndex = 4; BomberTurretIndex <= 5; BomberTurretIndex++) {
				if (Bomber.Turrets_Health[BomberTurretIndex] > 0) {
					int BomberTurretPosX = Bomber.Turrets_PosX[BomberTurretIndex];
					int BomberTurretPosY = Bomber.Turrets_PosY[BomberTurretIndex];
					BodyMinX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMinX;
					BodyMaxX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMaxX;
					BodyMinY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMinY;
					BodyMaxY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMaxY;
					if (TestHitWithRCollBox(BoxStart)) {
						return true;
					}
				}
			}
			return false;
		case 3:
			// true if a sampled point of the rotated box lies within the blast radius.
			int P1X = Data[BoxStart + 0];
			int P1Y = Data[BoxStart + 1];
			int P2X = Data[BoxStart + 2];
			int P2Y = Data[BoxStart + 3];
			int P4X = Data[BoxStart + 6];
			int P4Y = Data[BoxStart + 7];
			// This samples a 9 by 9 grid over the parallelogram from P1 along P2-P1 and P4-P1. P3
			// is not read, so the box must be a parallelogram. Only sampled points count, so a
			// blast smaller than the sample spacing can be missed.
			for (int TestX = 0; TestX <= 8; TestX++) {
				int TestP1X = P1X + ((P2X - P1X) * TestX >> 3);
				int TestP1Y = P1Y + ((P2Y - P1Y) * TestX >> 3);
				for (int TestY = 0; TestY <= 8; TestY++) {
					int TestPosX = TestP1X + ((P4X - P1X) * TestY >> 3);
					int TestPosY = TestP1Y + ((P4Y - P1Y) * TestY >> 3);
					if ((TestPosX - BlastCenterX) * (TestPosX - BlastCenterX)
							+ (TestPosY - BlastCenterY)
							* (TestPosY - BlastCenterY) <= BlastRadius
							* BlastRadius) {
						DebrisPosX = TestPosX;
						DebrisPosY = TestPosY;
						return true;
					}
				}
			}
			return false;
		case 4:
			// These reuse the variables declared in case 3, since the switch body is one scope.
			// Every one is assigned here before use.
			P1X = Data[BoxStart + 0];
			P1Y = Data[BoxStart + 1];
			P2X = Data[BoxStart + 2];
			P2Y = Data[BoxStart + 3];
			int P3X = Data[BoxStart + 4];
			int P3Y = Data[BoxStart + 5];
			P4X = Data[BoxStart + 6];
			P4Y = Data[BoxStart + 7];
			{
				// Despite the names, these are min x, max x, min y and max y of the vertices, in
				// the argument order RectOverlapsRefViewport takes.
				int TestPosX = Math.min(P1X,
						Math.min(P2X, Math.min(P3X, P4X)));
				int TestPosY = Math.max(P1X,
						Math.max(P2X, Math.max(P3X, P4X)));
				int TestPosZ = Math.min(P1Y,
						Math.min(P2Y, Math.min(P3Y, P4Y)));
				int TestPosW = Math.max(P1Y,
						Math.max(P2Y, Math.max(P3Y, P4Y)));
				if (RectOverlapsRefViewport(TestPosX, TestPosY, TestPosZ, TestPosW)) {
					// Debris goes to the vertex average, floored by >> 2.
					DebrisPosX = (P1X + P2X + P3X + P4X) >> 2;
					DebrisPosY = (P1Y + P2Y + P3Y + P4Y) >> 2;
					return true;
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Ends collision examination for current object.
	 */
	static void EndHandleColl() {
		switch (EnumCollGeomMode) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// Integer.MIN_VALUE marks that no debris position is set, matching the field's initial
			// value.
			DebrisPosX = Integer.MIN_VALUE;
			return;
		}
	}
	
	/**
	 * This function is used to jump out of a collision detection routine.
	 * This function should be used in conjunction with YieldCollRBox() and YieldCollABox().
	 * @return Return true when no further collisions should be examined.
	 */
	static boolean ExitEnumCollGeom() {
		switch (EnumCollGeomMode) {
		case 0:
			// A bullet stops at its first hit.
			return BulletHit;
		case 1:
			// Hero collision stops once the hero is hidden. Modes 2, 3 and 4 examine every box.
			return !Hero.IsShown();
		case 4:
		default:
			return false;
		}
	}

	/**
	 * Test an axis aligned box against the body box. On a hit the debris position
	 * is set to the center of the overlap.
	 * @return true if the boxes overlap.
	 */
	static boolean TestHitWithACollBox(int MinX, int MaxX, int MinY, int MaxY) {
		int OverlapMinX = Math.max(MinX, BodyMinX);
		int OverlapMaxX = Math.min(MaxX, BodyMaxX);
		// The strict comparisons make the boxes half-open, so boxes that only touch along an edge
		// do not hit.
		if (OverlapMinX < OverlapMaxX) {
			int OverlapMinY = Math.max(MinY, BodyMinY);
			int OverlapMaxY = Math.min(MaxY, BodyMaxY);
			if (OverlapMinY < OverlapMaxY) {
				// The >> 1 floors, including for negative sums.
				DebrisPosX = (OverlapMinX + OverlapMaxX) >> 1;
				DebrisPosY = (OverlapMinY + OverlapMaxY) >> 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Test a rotated box against the body box. The rotated box is rasterized row by
	 * row inside the body box; on a hit the debris position is set to the centroid
	 * of the covered area.
	 * @param CollBoxStart starting position in Data of the four vertices of the box.
	 * @return true if the boxes overlap.
	 */
	static boolean TestHitWithRCollBox(int CollBoxStart) {
		int P1X = Data[CollBoxStart + 0];
		int P1Y = Data[CollBoxStart + 1];
		int P2X = Data[CollBoxStart + 2];
		int P2Y = Data[CollBoxStart + 3];
		int P3X = Data[CollBoxStart + 4];
		int P3Y = Data[CollBoxStart + 5];
		int P4X = Data[CollBoxStart + 6];
		int P4Y = Data[CollBoxStart + 7];
		int MinX = Math.min(P1X, Math.min(P2X, Math.min(P3X, P4X)));
		int MaxX = Math.max(P1X, Math.max(P2X, Math.max(P3X, P4X)));
		if (Math.max(MinX, BodyMinX) < Math.min(MaxX, BodyMaxX)) {
			int MinY = Math.min(P1Y, Math.min(P2Y, Math.min(P3Y, P4Y)));
			int MaxY = Math.max(P1Y, Math.max(P2Y, Math.max(P3Y, P4Y)));
			if (Math.max(MinY, BodyMinY) < Math.min(MaxY, BodyMaxY)) {
				// clear the left and right x of every row.
				for (int RowY = BodyMinY; RowY < BodyMaxY; RowY++) {
					// RCollBoxRows needs two ints per body row, 2 * (BodyMaxY - BodyMinY) in all.
					// A row that no edge reaches keeps Integer.MIN_VALUE on the right, so its span
					// clips to empty below.
					RCollBoxRows[((RowY - BodyMinY) << 1) + 0] = Integer.MIN_VALUE;
					RCollBoxRows[((RowY - BodyMinY) << 1) + 1] = Integer.MIN_VALUE;
				}
				AddRCollBoxEdge(P1X, P1Y, P2X, P2Y);
				AddRCollBoxEdge(P2X, P2Y, P3X, P3Y);
				AddRCollBoxEdge(P3X, P3Y, P4X, P4Y);
				AddRCollBoxEdge(P4X, P4Y, P1X, P1Y);
				// accumulate covered area and the sums of its x and y offsets.
				int Area = 0;
				int SumX = 0;
				int SumY = 0;
				for (int RowY = BodyMinY; RowY < BodyMaxY; RowY++) {
					int RowLeft = RCollBoxRows[((RowY - BodyMinY) << 1) + 0];
					int RowRight = RCollBoxRows[((RowY - BodyMinY) << 1) + 1];
					int SpanMinX = Math.max(RowLeft, BodyMinX);
					int SpanMaxX = Math.min(RowRight, BodyMaxX);
					if (SpanMinX < SpanMaxX) {
						int SpanLeft = SpanMinX - BodyMinX;
						int SpanRight = SpanMaxX - BodyMinX;
						// This is the sum of x offsets SpanLeft..SpanRight-1, computed as (R-1)R/2
						// - (L-1)L/2. For L=2, R=5 it gives 9 = 2+3+4.
						SumX += ((SpanRight - 1) * SpanRight - (SpanLeft - 1) * SpanLeft) >> 1;
						int SpanWidth = SpanRight - SpanLeft;
						SumY += (RowY - BodyMinY) * SpanWidth;
						Area += SpanWidth;
					}
				}
				// The bounding boxes can overlap while no row of the rotated box falls inside the
				// body, so this still counts as a miss.
				if (Area == 0) {
					return false;
				}
				// Integer division truncates the centroid offsets before they are added to the
				// body's min corner.
				DebrisPosX = BodyMinX + SumX / Area;
				DebrisPosY = BodyMinY + SumY / Area;
				return true;
			}
		}
		return false;
	}

	/**
	 * Add a line segment into collision detection rows #RCollBoxRows.
	 * @param x1 x coordinate of the start point.
	 * @param y1 y coordinate of the start point.
	 * @param x2 x coordinate of the end point.
	 * @param y2 y coordinate of the end point.
	 */
	static void AddRCollBoxEdge(int x1, int y1, int x2, int y2) {
		int MinY, MaxY, VAddX, VAddXZero;
		// Edges running toward smaller y set the left x of each row; edges toward larger y set the
		// right x. Horizontal edges add nothing. This matches the vertex order CalcRBox writes,
		// where an unrotated box has its MinX side going up and its MaxX side going down.
		// Reversing the winding swaps left and right, and every span comes out empty. Rows are
		// half-open: the high y is not written.
		if (y2 < y1) {
			MinY = Math.max(y2, BodyMinY);
			MaxY = Math.min(y1, BodyMaxY);
			if (MinY < MaxY) {
				// The slope dx/dy is held in 14-bit fixed point. The start adds half a slope step,
				// so each row is sampled at its middle, plus 1 << 13 (one half), so the >> 14
				// below rounds to nearest. Example: from (4,8) to (0,0), VAddX is 8192 and rows
				// 0..3 get x 0, 1, 1, 2.
				VAddX = ((x1 - x2) << 14) / (y1 - y2);
				VAddXZero = (x2 << 14) + (MinY - y2) * VAddX + (VAddX >> 1)
						+ (1 << 13);
				while (MinY < MaxY) {
					RCollBoxRows[((MinY - BodyMinY) << 1)] = VAddXZero >> 14;
					VAddXZero += VAddX;
					MinY++;
				}
			}
		} else if (y1 < y2) {
			MinY = Math.max(y1, BodyMinY);
			MaxY = Math.min(y2, BodyMaxY);
			if (MinY < MaxY) {
				VAddX = ((x2 - x1) << 14) / (y2 - y1);
				VAddXZero = (x1 << 14) + (MinY - y1) * VAddX + (VAddX >> 1)
						+ (1 << 13);
				while (MinY < MaxY) {
					RCollBoxRows[((MinY - BodyMinY) << 1) + 1] = VAddXZero >> 14;
					VAddXZero += VAddX;
					MinY++;
				}
			}
		}
	}

	/**
	 * Store the four vertices of a box rotated by the given fixed point cosine and
	 * sine and moved to the given position.
	 */
	static void CalcRBox(int BoxStart, int MinX, int MaxX, int MinY, int MaxY, int PosX, int PosY,
			int fCosRot, int fSinRot) {
		// Vertices are stored as (MaxX,MaxY), (MinX,MaxY), (MinX,MinY), (MaxX,MinY), each rotated
		// and then offset by PosX, PosY. AddRCollBoxEdge depends on this order, and YieldCollRBox
		// mode 3 expects P3 opposite P1.
		Data[BoxStart + 0] = Global.RoundFixed(fCosRot * MaxX - fSinRot * MaxY) + PosX;
		Data[BoxStart + 1] = Global.RoundFixed(MaxX * fSinRot + MaxY * fCosRot) + PosY;
		Data[BoxStart + 2] = Global.RoundFixed(fCosRot * MinX - fSinRot * MaxY) + PosX;
		Data[BoxStart + 3] = Global.RoundFixed(MaxY * fCosRot + MinX * fSinRot) + PosY;
		Data[BoxStart + 4] = Global.RoundFixed(fCosRot * MinX - fSinRot * MinY) + PosX;
		Data[BoxStart + 5] = Global.RoundFixed(MinX * fSinRot + fCosRot * MinY) + PosY;
		Data[BoxStart + 6] = PosX + Global.RoundFixed(fCosRot * MaxX - fSinRot * MinY);
		Data[BoxStart + 7] = PosY + Global.RoundFixed(MaxX * fSinRot + fCosRot * MinY);
	}

	/**
	 * Expand the bounds in Global.Res1 (min x), Res2 (max x), Res3 (min y) and
	 * Res4 (max y) to hold the four vertices of a rotated box.
	 */
	static void ExpandBoundsWithRBox(int BoxStart) {
		// This only widens Res1..Res4, so the caller must seed them before the first call.
		for (int VertexIdx = 0; VertexIdx < 4; VertexIdx++) {
			int VertexStart = (VertexIdx << 1) + BoxStart;
			int VertexX = Data[VertexStart + 0];
			int VertexY = Data[VertexStart + 1];
			Global.Res1 = Math.min(Global.Res1, VertexX);
			Global.Res2 = Math.max(Global.Res2, VertexX);
			Global.Res3 = Math.min(Global.Res3, VertexY);
			Global.Res4 = Math.max(Global.Res4, VertexY);
		}
	}
	
	/**
	 * Paint a randomly chosen fire hole animation.
	 */
	static void PaintFireHole() {
		switch (Global.RandomNum(0, 2)) {
		case 0:
			AnimPlayer.Paint(AM.FireHole1, Time);
			break;
		case 1:
			AnimPlayer.Paint(AM.FireHole2, Time);
			break;
		case 2:
			AnimPlayer.Paint(AM.FireHole3, Time);
			break;
		}
	}
	
	/**
	 * Mark fire hole animations.
	 */
	static void MarkAnimsForFireHole() {
		AnimPlayer.Mark(AM.FireHole1, 1);
		AnimPlayer.Mark(AM.FireHole2, 1);
		AnimPlayer.Mark(AM.FireHole3, 1);
	}
	
	/**
	 * Place the new bullet at the first bullet marker of the turret.
	 * @param TurretPosX position of the turret
	 * @param TurretPosY position of the turret
	 * @param TurretDirIndex direction of the turret
	 */
	static void SetTurretBullet1Pos(int TurretPosX, int TurretPosY, int TurretDirIndex) {
		AnimPlayer.SetPos(TurretPosX, TurretPosY);
		// The bits above the low two pick the rotation; the low two pick one of the four
		// TurretShoot animations.
		AnimPlayer.Rotate(TurretDirIndex >> 2);
		switch (TurretDirIndex & 3) {
		case 0:
			AnimPlayer.GetRect(AM.TurretShoot1,
					AM.TurretShoot1_Bullet1Marker, 0);
			break;
		case 1:
			AnimPlayer.GetRect(AM.TurretShoot2,
					AM.TurretShoot2_Bullet1Marker, 0);
			break;
		case 2:
			AnimPlayer.GetRect(AM.TurretShoot3,
					AM.TurretShoot3_Bullet1Marker, 0);
			break;
		case 3:
			AnimPlayer.GetRect(AM.TurretShoot4,
					AM.TurretShoot4_Bullet1Marker, 0);
			break;
		}
		// The bullet is placed at Global.Res1, Res3 as they stand after GetRect.
		NewBullet_SetPos(Global.Res1, Global.Res3);
	}
	
	/**
	 * Place the new bullet at the second bullet marker of the turret.
	 * @param TurretPosX position of the turret
	 * @param TurretPosY position of the turret
	 * @param TurretDirIndex direction of the turret
	 */
	static void SetTurretBullet2Pos(int TurretPosX, int TurretPosY, int TurretDirIndex) {
		AnimPlayer.SetPos(TurretPosX, TurretPosY);
		AnimPlayer.Rotate(TurretDirIndex >> 2);
		switch (TurretDirIndex & 3) {
		case 0:
			AnimPlayer.GetRect(AM.TurretShoot1,
					AM.TurretShoot1_Bullet2Marker, 0);
			break;
		case 1:
			AnimPlayer.GetRect(AM.TurretShoot2,
					AM.TurretShoot2_Bullet2Marker, 0);
			break;
		case 2:
			AnimPlayer.GetRect(AM.TurretShoot3,
					AM.TurretShoot3_Bullet2Marker, 0);
			break;
		case 3:
			AnimPlayer.GetRect(AM.TurretShoot4,
					AM.TurretShoot4_Bullet2Marker, 0);
			break;
		}
		NewBullet_SetPos(Global.Res1, Global.Res3);
	}
	
	/**
	 * Paint turret.
	 * @param TurretDirIndex direction of the turret
	 * @param ShootTime time in the turret shoot animation
	 */
	static void PaintTurret(int TurretDirIndex, int ShootTime) {
		// This paints at the position already set on AnimPlayer; it does not call SetPos.
		AnimPlayer.Rotate(TurretDirIndex >> 2);
		switch (TurretDirIndex & 3) {
		case 0:
			AnimPlayer.Paint(AM.TurretShoot1, ShootTime);
			break;
		case 1:
			AnimPlayer.Paint(AM.TurretShoot2, ShootTime);
			break;
		case 2:
			AnimPlayer.Paint(AM.TurretShoot3, ShootTime);
			break;
		case 3:
			AnimPlayer.Paint(AM.TurretShoot4, ShootTime);
			break;
		}
	}
	
	/**
	 * Mark turret.
	 */
	static void MarkAnimsForTurret() {
		AnimPlayer.Mark(AM.TurretShoot1, 15);
		AnimPlayer.Mark(AM.TurretShoot2, 15);
		AnimPlayer.Mark(AM.TurretShoot3, 15);
		AnimPlayer.Mark(AM.TurretShoot4, 15);
	}

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Return positions for bullets of mortar tank gun
    static void GetMortarGunBulletsPos(int PosX,int PosY,int DirIndex)
    {
        // DirIndex packs two fields: the bits above the low two pick the rotation cell, the low
        // two pick one of the four shoot animations; for example 9 gives CellX=2 and DirCode=1.
        int CellX=DirIndex>>2;
        int DirCode=DirIndex&3;

        int x1,y1,x2,y2;
        
        AnimPlayer. SetPos(PosX,PosY);
        AnimPlayer.Rotate(CellX);

        // DirCode is masked to 0..3, so the default branch is never reached.
        switch(DirCode){
            case 0:
                AnimPlayer.TransformPoint(AM.MortarGunShoot1_Bullet1PosX,AM.MortarGunShoot1_Bullet1PosY);
                // Copy the result before the next TransformPoint call, which writes Global.Res1
                // and Res2 again.
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot1_Bullet2PosX,AM.MortarGunShoot1_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            case 1:
                AnimPlayer.TransformPoint(AM.MortarGunShoot2_Bullet1PosX,AM.MortarGunShoot2_Bullet1PosY);
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot2_Bullet2PosX,AM.MortarGunShoot2_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            case 2:
                AnimPlayer.TransformPoint(AM.MortarGunShoot3_Bullet1PosX,AM.MortarGunShoot3_Bullet1PosY);
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot3_Bullet2PosX,AM.MortarGunShoot3_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            case 3:
                AnimPlayer.TransformPoint(AM.MortarGunShoot4_Bullet1PosX,AM.MortarGunShoot4_Bullet1PosY);
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot4_Bullet2PosX,AM.MortarGunShoot4_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            default:
                x1=0; y1=0; x2=0; y2=0;
        }

        // Results go back through Global.Res1..Res4 as bullet 1 (x,y) then bullet 2 (x,y); the
        // caller must read them before any other call that writes these fields.
        Global.Res1=x1; Global.Res2=y1; Global.Res3=x2; Global.Res4=y2;
    }
    
        //////////////////////////////////////////////////////////////////////////////////////////////
    // Shooting mortar gun
    static void PaintMortarGun(int DirIndex,int Phase)
    {
        int CellX=DirIndex>>2;
        int DirCode=DirIndex&3;
        
        // No SetPos here, so the gun is drawn at whatever position the current transform already
        // holds.
        AnimPlayer. Rotate(CellX);
        
        switch(DirCode){
            case 0:
                AnimPlayer. Paint(AM.MortarGunShoot1, Phase);
                break;
            
            case 1:
                AnimPlayer. Paint(AM.MortarGunShoot2, Phase);
                break;
            
            case 2:
                AnimPlayer. Paint(AM.MortarGunShoot3, Phase);
                break;
            
            case 3:
                AnimPlayer. Paint(AM.MortarGunShoot4, Phase);
                break;
        }
    }
    
    
    static void MarkAnimsForMortarGun()
    {
        AnimPlayer. Mark(AM.MortarGunShoot1, 15);
        AnimPlayer. Mark(AM.MortarGunShoot2, 15);
        AnimPlayer. Mark(AM.MortarGunShoot3, 15);
        AnimPlayer. Mark(AM.MortarGunShoot4, 15);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BEGIN scraps
    
    

    
    static void InitScraps()
    {
        int i;
        
        FreeScrapsHeadIndex=0;
        // Chain every slot into one free list; the loop leaves i at 149, the last slot, which ends
        // the list with -1.
        for(i=0; i<149; i++){ Scraps_Next[i]=(short)(i+1); }
        Scraps_Next[i]=-1;
        NumFreeScraps=150;
    }
    
    
    static int AddScrap(int HeadIndex,int Type,int RelPosX,int RelPosY,int ShowDelay)
    {
        int NewScrapIndex=FreeScrapsHeadIndex;
        // When the pool is exhausted the scrap is dropped and the list comes back unchanged.
        if(NewScrapIndex==-1){ return(HeadIndex); }
        FreeScrapsHeadIndex=Scraps_Next[NewScrapIndex];
        NumFreeScraps--;
        
        Scraps_Type[NewScrapIndex]=(byte)Type;
        // ShowTime is absolute, so a scrap added with delay 3 at Time 100 first shows at 101+2,
        // that is 103.
        Scraps_ShowTime[NewScrapIndex]=Time+ShowDelay;
        Scraps_RelPosX[NewScrapIndex]=(short)RelPosX;
        Scraps_RelPosY[NewScrapIndex]=(short)RelPosY;
        Scraps_Next[NewScrapIndex]=-1;
        
        // Append at the tail, walking the whole list, so scraps keep the order they were added in.
        if(HeadIndex!=-1){
            int i=HeadIndex;
            while(Scraps_Next[i]!=-1){
                i=Scraps_Next[i];
            }
            Scraps_Next[i]=(short)NewScrapIndex;
            
            return(HeadIndex);
        }else{
            HeadIndex=NewScrapIndex;
            
            return(HeadIndex);
        }
    }
    
    
    static void FreeScraps(int HeadIndex)
    {
        // Count every node, then splice the whole list onto the front of the free list; the
        // caller's HeadIndex must not be used afterwards.
        if(HeadIndex!=-1){
            int i=HeadIndex;
            while(true){
                NumFreeScraps++;
                if(Scraps_Next[i]==-1){ break; }
                i=Scraps_Next[i];
            }
            
            Scraps_Next[i]=(short)FreeScrapsHeadIndex;
            FreeScrapsHeadIndex=HeadIndex;
        }
    }
    
    
    static int AddDebris(int HeadIndex,int RelPosX,int RelPosY)
    {
        return(AddScrap(HeadIndex, 0, RelPosX, RelPosY, 0));
    }
    
    
    static int AddDeathScraps(int HeadIndex,int RelPosX,int RelPosY)
    {
        int ShowDelay,i,r,t;
        
        ShowDelay=0;
        // Ten scraps, each shown one tick after the previous one: delays 0 to 9.
        for(i=0; i<10; i++){
            t=0;
            r=Global.RandomNum(0, 2);
            // Any RandomNum result outside 0..2 keeps type 0.
            switch(r){
                case 0:
                    t=0;
                    break;
                
                case 1:
                    t=1;
                    break;
                
                case 2:
                    t=2;
                    break;
            }
            HeadIndex=AddScrap(HeadIndex, t, 
                    RelPosX+Global.RandomNum(AM.DeathScraps_AreaMinX, AM.DeathScraps_AreaMaxX), 
                    RelPosY+Global.RandomNum(AM.DeathScraps_AreaMinY, AM.DeathScraps_AreaMaxY), 
                    ShowDelay);
            ShowDelay++;
        }
        
        return(HeadIndex);
    }
    
    
    static int AddRandomExplosion(int HeadIndex,int RelPosX, int RelPosY)
    {
        int t=0;
        switch(Global.RandomNum(0,2)){
            case 0:
                t=0;
                break;
            
            case 1:
                t=1;
                break;
            
            case 2:
                t=2;
                break;
        }
        
        return(AddScrap(HeadIndex, t, RelPosX, RelPosY, 0));
    }
    
    
    static int UpdateScraps(int HeadIndex)
    {
        int i,PrevIndex,NextIndex,a;
        
        PrevIndex=-1; i=HeadIndex;
        while(i!=-1){
            NextIndex=Scraps_Next[i];
            
            // Lifetime of the scrap's animation
            a=0;
            switch(Scraps_Type[i]){
                case 0:
                    a=AM.Explosion1_Duration;
                    break;
                
                case 1:
                    a=AM.Explosion2_Duration;
                    break;
                
                case 2:
                    // Type 2 uses a fixed lifetime of 9 ticks; an unknown type gets 0.
                    a=9;
                    break;
            }
            
            // Removal happens only on the tick where Time equals ShowTime plus the duration, so
            // this must run once for every value of Time.
            if(Time==Scraps_ShowTime[i]+a){
                if(PrevIndex!=-1){ 
                    Scraps_Next[PrevIndex]=(short)NextIndex; 
                }else{
                    HeadIndex=NextIndex; 
                }
                // The removed slot goes to the head of the free list; PrevIndex stays put so the
                // next node links to the right predecessor.
                Scraps_Next[i]=(short)FreeScrapsHeadIndex;
                FreeScrapsHeadIndex=i; 
                NumFreeScraps++;
            }else{
                PrevIndex=i;
            }
            
            i=NextIndex;
        }
        
        return(HeadIndex);
    }
    
    
    static void TranslateScraps(int HeadIndex,int DX, int DY)
    {
        int i;
        
        i=HeadIndex;
        while(i!=-1){
            // Positions are shorts, so the sum wraps outside -32768..32767.
            Scraps_RelPosX[i]+=DX;
            Scraps_RelPosY[i]+=DY;
            
            i=Scraps_Next[i];
        }
    }
    
    
    /**
     * The two lists must not share slots; HeadIndex2 may be -1, which leaves list 1 as it is.
     */
    static int ConcatScraps(int HeadIndex1,int HeadIndex2)
    {
        if(HeadIndex1==-1){
            return(HeadIndex2);
        }else{
            int i=HeadIndex1;
            while(Scraps_Next[i]!=-1){
                i=Scraps_Next[i];
            }
            Scraps_Next[i]=(short)HeadIndex2;
            return(HeadIndex1);
        }
    }
    
    
    static void PaintScraps(int HeadIndex,int OwnerPosX,int OwnerPosY)
    {
        int i;
        
        i=HeadIndex;
        while(i!=-1){
            // Scraps whose delay has not yet elapsed stay invisible but remain in the list.
            if(Time>=Scraps_ShowTime[i]){
                // Save and restore around each scrap so its translation does not pile up on the
                // next one.
                AnimPlayer. SaveTransform();
                AnimPlayer.Translate(Scraps_RelPosX[i]+OwnerPosX, Scraps_RelPosY[i]+OwnerPosY);
                                
                switch(Scraps_Type[i]){
                    case 0:
                        // The animation frame is the tick count since the scrap first showed.
                        AnimPlayer. Paint(AM.Explosion1, Time-Scraps_ShowTime[i]);
                        break;
                    
                    case 1:
                        AnimPlayer. Paint(AM.Explosion2, Time-Scraps_ShowTime[i]);
                        break;
                    
                    case 2:
                        AnimPlayer. Paint(AM.Explosion3, Time-Scraps_ShowTime[i]);
                        break;
                }

                AnimPlayer. RestoreTransform();
            }
            
            i=Scraps_Next[i];
        }
    }

    
    static void MarkAnimsForScraps()
    {
        AnimPlayer. Mark(AM.Explosion1, 1);
        AnimPlayer. Mark(AM.Explosion2, 1);
        AnimPlayer. Mark(AM.Explosion3, 1);
    }
    
    
    // END scraps
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    
    // BEGIN units
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    
    
    
    static void InitUnits()
    {
        int i,i2,Flags,SymbToOwnType;
        
        SymbToOwnType=1;
        
        i=Units1Start;
        while(i<UnitsEnd){
            // Low 5 bits: unit type; bit 5: static activation; bit 6: HP stored; bit 7: slot 11 stored
            Flags=Global.ReadUnsignedByte();
            i2=Flags&0x1f;
            
            // In this mode every unit that is not a Biplane or BiplaneKam is replaced, alternately
            // Biplane, BiplaneKam, Biplane, and so on; the record size then follows the replaced
            // type.
            if((PlayMode==1) && (Game. GameMode!=Game.GameMode_MiniGame) &&
                    (i2!=8) && (i2!=9)){
                if(SymbToOwnType!=0){
                    i2=8;
                }else{
                    i2=9;
                }
                SymbToOwnType=1-SymbToOwnType;
            }
            
            Data[i+0]=i2;
            // Slot 1 holds the activation time; -1 means not yet activated.
            Data[i+1]=-1;
            Data[i+2]=(Flags>>5)&1;
            // The stream order is fixed: flags byte, this short, an optional HP short and an
            // optional byte; the reads must stay in this order.
            Data[i+3]=Global.ReadUnsignedShort();
            if((Flags&0x40)==0){
                switch(i2){
                    case 0: // Batiskaf
                        // Slot 9 is the maximum HP; ActivateUnit copies it into slot 10.
                        Data[i+9]=50;
                        break;
                        
                    case 1: // Dassboat
                        Data[i+9]=70;
                        break;
                        
                    case 2: // Ship
                        Data[i+9]=150;
                        break;
                        
                    case 3: // MortarTank
                        Data[i+9]=120;
                        break;
                        
                    case 4: // RocketTank
                        Data[i+9]=180;
                        break;
                        
                    case 5: // Mech
                        Data[i+9]=300;
                        break;
                        
                    case 6: // Messer
                        Data[i+9]=45;
                        break;
                        
                    case 7: // SweepForward
                        Data[i+9]=80;
                        break;
                        
                    case 8: // Biplane
                        Data[i+9]=10;
                        break;
                        
                    case 9: // BiplaneKam
                        Data[i+9]=30;
                        break;
                        
                    case 10: // TwinBoom
                        Data[i+9]=100;
                        break;
                        
                    case 11: // GreenAlien
                        Data[i+9]=100;
                        break;
                        
                    case 12: // RedAlien
                        Data[i+9]=140;
                        break;
                        
                    case 13: // QuadMine
                        Data[i+9]=200;
                        break;
                        
                    case 14: // TriMine
                        Data[i+9]=3000;
                        break;
                        
                    case 15: // Dirigible
                        Data[i+9]=150;
                        break;
                        
                    case 16: // Truck
                        Data[i+9]=70;
                        break;
                }
            }else{
                Data[i+9]=Global.ReadUnsignedShort();
            }
            if((Flags&0x80)==0){
                Data[i+11]=0;
            }else{
                Data[i+11]=Global.ReadUnsignedByte();
            }
            // Slot 12 is the head of the unit's scrap list; -1 is an empty list.
            Data[i+12]=-1;

            // The type must be 0..16, since it indexes UnitSizeMap and picks the record size that
            // the next read position depends on.
            i =CalcUnitEnd(i, i2);
        }
        
        i=GoalUnitRefsStart;
        while(i<GoalUnitRefsEnd){
            Data[i]=Global.ReadUnsignedShort();
            i++;
        }
    }
    
    // Return offset in Data[] array for unit variables one next to 'UnitStart' of unit with type 'UnitType'.
    static int CalcUnitEnd(int UnitStart,int UnitType)
    {
        return(UnitStart+UnitSizeMap[UnitType]);
    }
    
    
    static void ActivateStaticUnits()
    {
        int i;
        
        for(i=Units1Start; i<UnitsEnd; i=CalcUnitEnd(i, Data[i+0])){
            // Only units loaded with flag bit 5 set are activated here.
            if(Data[i+2]!=1){ continue; }
            
            ActivateUnit(i);
        }
    }
    
    
    // Prepare for using unit which starts at 'UnitStart' index in 'Data[]' array.
    static void ActivateUnit(int UnitStart)
    {
        int i;
        
        i=UnitStart;
        Data[i+1]=Time;
        Data[i+4]=0;
        // Slot 3 holds what was read for the unit at load time; slot 6 starts at the first path
        // marker it leads to.
        Data[i+6]=GetFirstPathMarkerOffset(Data[UnitStart+3]);
        Data[i+10]=Data[i+9];
        // Scraps left from an earlier activation go back to the pool before the list is reset.
        FreeScraps(Data[i+12]); Data[i+12]=-1;
        switch(Data[i+0]){
            case 0: // Batiskaf
                Data[i+5]=Script.Batiskaf_fSpeed;
                break;
                
            case 1: // Dassboat
                Data[i+5]=Script.Dassboat_fSpeed;
                break;
                
            case 2: // Ship
                Data[i+5]=Script.Ship_fSpeed;
                break;
                
            case 3: // MortarTank
                Data[i+5]=Script.MortarTank_fSpeed;
                break;
                
            case 4: // RocketTank
                Data[i+5]=Script.RocketTank_fSpeed;
                break;
                
            case 5: // Mech
                Data[i+5]=Script.Mech_fSpeed;
                // The counters grow on every call, so activating the same unit twice counts it
                // twice.
                NumMechs++;
                break;
                
            case 6: // Messer
                Data[i+5]=Script.Messer_fSpeed;
                Data[i+13] =0;
                break;
                
            case 7: // SweepForward
                Data[i+5]=Script.SweepForward_fSpeed;
                Data[i+13] =0;
                break;
                
            case 8: // Biplane
                Data[i+5]=Script.Biplane_fSpeed;
                Data[i+13] =0;
                break;
                
            case 9: // BiplaneKam
                Data[i+5]=Script.BiplaneKam_fSpeed;
                Data[i+13] =0;
                break;
                
            case 10: // TwinBoom
                Data[i+5]=Script.TwinBoom_fSpeed;
                Data[i+13] =0;
                break;
                
            case 11: // GreenAlien
                Data[i+5]=Script.GreenAlien_fSpeed;
                Data[i+13] =0;
                break;
                
            case 12: // RedAlien
                Data[i+5]=Script.RedAlien_fSpeed;
                break;
                
            case 13: // QuadMine
                Data[i+5]=Script.QuadMine_fSpeed;
                break;
                
            case 14: // TriMine
                Data[i+5]=Script.TriMine_fSpeed;
                break;
                
            case 15: // Dirigible
                Data[i+5]=Script.Dirigible_fSpeed;
                break;
                
            case 16: // Truck
                Data[i+5]=Script.Truck_fSpeed;
                Data[i+22]=0;
                break;
        }
        // Every type except TriMine counts toward NumWeakEnemies.
        if(Data[UnitStart+0]!=14){ NumWeakEnemies++; }
    }

    
    // END units
    //////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Shared static map state. Data holds unit records back to back from Units1Start up to UnitsEnd,
 * with each field read at a fixed offset from the record base.
 */
    /**
     * Advances every active unit by one frame. It moves the unit along its path unless a unit
     * ahead blocks it, applies passed markers, resets it at the path end, then refreshes pose,
     * boxes and shots by kind and updates scraps. Fields used: +0 kind, +1 start time or -1, +2
     * state, +3 path, +4 X2, +5 speed, +6 next marker, +7 and +8 position, +10 fire gate, +12
     * scraps, +13 onward per kind.
     */
    static void UpdateUnits() {
        int nextUnit;
        for (int i = Units1Start; i < UnitsEnd; i = nextUnit) {
            int unitKind = Data[i + 0];
            // The stride comes from CalcUnitEnd because record length depends on the kind. It is
            // read before the active check so that inactive records are still stepped over. It
            // must return a value above i, or the loop never ends.
            nextUnit = CalcUnitEnd(i, unitKind); // Next unit base pointer
            // time0 is also the base of every firing cadence below, counted as Time - time0.
            int time0 = Data[i + 1]; // Start time, -1 when the unit is inactive
            if (time0 != -1) {
                int unitStartX2 = Data[i + 4]; // X2 position at the start of this frame
                int pathRef = Data[i + 3]; // Current path reference
                // canFire gates movement and the per-kind update, but not the path-end check,
                // markers or scraps.
                boolean canFire = Data[i + 10] > 0; // Positive while the unit is active
                int unitX2 = unitStartX2; // X2 position after this frame's move
                // No move happens on the frame the unit started (Time == time0), while canFire is
                // false, or while Data[i + 2] is 1. The path-end check, markers and position below
                // still run.
                if (canFire && Time != time0 && Data[i + 2] != 1) { // Moves unless in state 1
                    boolean canMove = true; // False if blocked by another unit in the same corridor
                    int newX2 = unitStartX2 + Data[i + 5]; // Candidate X2 before blocking checks
                    if (SlowMoMode) { // Slow motion divides movement speed by five
                        // Integer division truncates toward zero, so speed 12 becomes 2, 4 becomes
                        // 0 and -7 becomes -1. Units slower than 5 stand still in slow motion.
                        newX2 = unitStartX2 + Data[i + 5] / 5;
                    }
                    // Only these kinds are ever held back. Every other kind moves freely, however
                    // crowded its path.
                    if (unitKind == 0 || unitKind == 1 || unitKind == 3 || unitKind == 4 || unitKind == 16) { // Units that may block each other on a path
                        GetPathUnitRefsList(pathRef);
                        // Global.Res1 to Res4 are shared output slots that the next helper call
                        // overwrites. Each result is copied into a local right after the call that
                        // produced it.
                        int refsOffset = Global.Res1; // Start of unit references on the path
                        int refsCount = Global.Res2; // Number of unit references on the path
                        int maxPos = -2147483648; // This unit's front edge after the move
                        for (int j = 0; j < refsCount; j++) {
                            int leaderRef = Data[refsOffset + j]; // Candidate leader unit in front
                            // The path's reference list contains this unit too, and inactive
                            // records stay in it, so both are skipped.
                            if (leaderRef != i && Data[leaderRef + 1] != -1) { // Not self and active
                                int leaderStartX2 = Data[leaderRef + 4]; // Leader X2 position
                                // Only units whose frame-start X2 is strictly greater count as
                                // leaders. Two units at the same X2 never block each other.
                                if (leaderStartX2 > unitStartX2) {
                                    // MIN_VALUE marks maxPos as not yet computed. The unit's own
                                    // width is looked up once, and only after some unit ahead has
                                    // been found.
                                    if (maxPos == -2147483648) {
                                        int myWidthFixed = 0; // Current unit width in fixed-point coordinates
                                        switch (unitKind) {
                                            case 0:
                                                myWidthFixed = Global.FixedFromInt(AM.BatiskafMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                            case 1:
                                                myWidthFixed = Global.FixedFromInt(AM.DassboatMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                            case 3:
                                            case 4:
                                                myWidthFixed = Global.FixedFromInt(AM.TankBaseMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                            case 16:
                                                myWidthFixed = Global.FixedFromInt(AM.TruckMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                        }
                                    }
                                    int leaderKind = Data[leaderRef + 0]; // Leader unit kind
                                    int minPos = 0; // Leader's rear edge
                                    switch (leaderKind) {
                                        case 0:
                                            minPos = Global.FixedFromInt(AM.BatiskafMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                        case 1:
                                            minPos = Global.FixedFromInt(AM.DassboatMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                        case 3:
                                        case 4:
                                            minPos = Global.FixedFromInt(AM.TankBaseMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                        case 16:
                                            minPos = Global.FixedFromInt(AM.TruckMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                    }
                                    // This compares the unit's front edge after the move with the
                                    // leader's rear edge at frame start. Example in fixed units:
                                    // newX2 = 100 and width 20 give maxPos = 120. A leader at 130
                                    // with a rear offset of -15 gives minPos = 115, and 120 > 115
                                    // blocks. Equal edges do not block.
                                    if (maxPos > minPos) {
                                        canMove = false;
                                        // One blocking leader is enough, so the scan stops at the
                                        // first one.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A blocked unit does not creep up to the leader. It keeps its old X2 for the
                    // whole frame and tries again next frame at the same speed.
                    if (canMove) { // No leader vehicle blocks movement
                        Data[i + 4] = newX2;
                        unitX2 = newX2;
                    }
                }
                int pathLen = GetPathLen(pathRef); // Current path length
                // Reaching exactly pathLen counts as the end. This check also runs when the unit
                // did not move, for example when blocked or when Data[i + 2] is 1. A reset unit
                // gets no per-kind or scraps update this frame.
                if (unitX2 >= pathLen) { // Unit finished the path
                    ResetUnit(i);
                } else {
                    int pathMarkerRef = Data[i + 6]; // Active path marker, 0 when none is left
                    // Markers form a chain through nextMarker, and 0 ends it. A unit with no
                    // markers left skips the loop.
                    while (pathMarkerRef != 0) { // Skip all path markers already passed
                        UnpackPathMarker(pathRef, pathMarkerRef);
                        int nextMarker = Global.Res1; // Next path marker id
                        int markerType = Global.Res2; // 2 = speed change
                        int markerX2 = Global.Res3; // Marker X2 position
                        int markerData = Global.Res4; // New speed for a speed change marker
                        // A marker at exactly unitX2 counts as passed. Several markers can be
                        // passed in one frame, and their speed changes apply in order, so the last
                        // one wins. The new speed takes effect next frame, since this frame's move
                        // already used the old speed.
                        if (unitX2 < markerX2) break; // Current marker is still ahead of the unit
                        pathMarkerRef = nextMarker;
                        if (markerType == 2) { // Change speed
                            Data[i + 5] = markerData;
                        }
                    } // End skipping all path markers already passed
                    // Store the first marker not yet reached, or 0, so the next frame resumes the
                    // chain here instead of at its start.
                    Data[i + 6] = pathMarkerRef;

                    CalcPathPoint(pathRef, unitX2);
                    int unitX = Global.Res1; // Current unit X
                    int unitY = Global.Res2; // Current unit Y
                    int tangentX = Global.Res3; // Current path tangent X
                    int tangentY = Global.Res4; // Current path tangent Y
                    int boxStart = 0; // First output collision-box field for this unit kind
                    // The position is stored even when canFire is false, so Data[i + 7] and Data[i
                    // + 8] always match unitX2 after the move.
                    Data[i + 7] = unitX;
                    Data[i + 8] = unitY;
                    switch (unitKind) { // Per-kind update
                        case 0: { // Batiskaf
                            if (canFire) {
                                // The 16-way result is stored in Data[i + 13] despite the local's
                                // name. The >> 2 below turns it into the four-step rotation used
                                // when firing.
                                int rotationDir4 = FindClosestDir16(tangentX, tangentY);
                                int radialX = 0; // Radial vector X for rotated collision data
                                int radialY = 0; // Radial vector Y for rotated collision data
                                Data[i + 13] = rotationDir4;
                                CalcRadialVec16(rotationDir4);
                                radialX = Global.Res1;
                                radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.BatiskafMove1_CollisionBoxMinX, AM.BatiskafMove1_CollisionBoxMaxX,
                                        AM.BatiskafMove1_CollisionBoxMinY, AM.BatiskafMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);
                                // Fires when 7, 37, 67 and so on frames have passed since time0.
                                // It also requires the 16-way direction to be a multiple of 4, so
                                // it lines up with one of the four turns Rotate takes. For
                                // example, 8 gives Rotate(2), while 9 fires nothing.
                                if (UnitShoots(i) && (Time - time0) % 30 == 7 && (rotationDir4 & 3) == 0) {
                                    AnimPlayer.SetPos(unitX, unitY);
                                    AnimPlayer.Rotate(rotationDir4 >> 2);

                                    AnimPlayer.TransformPoint(AM.BatiskafMove1_Bullet1PosX, AM.BatiskafMove1_Bullet1PosY);
                                    int bullet1X = Global.Res1; // Bullet 1 source X
                                    int bullet1Y = Global.Res2; // Bullet 1 source Y
                                    AnimPlayer.TransformPoint(AM.BatiskafMove1_Bullet2PosX, AM.BatiskafMove1_Bullet2PosY);
                                    int bullet2X = Global.Res1; // Bullet 2 source X
                                    int bullet2Y = Global.Res2; // Bullet 2 source Y
                                    // The >> 1 floors the midpoint: 3 and 6 give 4, and -3 and 0
                                    // give -2. Both bullets reuse one velocity aimed from this
                                    // midpoint, so they fly parallel rather than converging on the
                                    // target.
                                    int midBulletX = (bullet1X + bullet2X) >> 1; // Middle bullet X
                                    int midBulletY = (bullet1Y + bullet2Y) >> 1; // Middle bullet Y
                                    CalcShootTargetPos(midBulletX, midBulletY);
                                    // The velocity is computed once so both bullets share it.
                                    CalcVel(Global.Res1 - midBulletX, Global.Res2 - midBulletY, Script.Batiskaf_fBulletSpeed);
                                    int bulletVelX = Global.Res1; // Bullet velocity X
                                    int bulletVelY = Global.Res2; // Bullet velocity Y

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(5);
                                    NewBullet_SetPos(bullet1X, bullet1Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(5);
                                    NewBullet_SetPos(bullet2X, bullet2Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of batiskaf logic

                        case 1: { // Dassboat
                            if (canFire) {
                                int rotationDir4 = FindClosestDir16(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;
                                CalcRadialVec16(rotationDir4);
                                int radialX = Global.Res1;
                                int radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.DassboatMove1_CollisionBoxMinX, AM.DassboatMove1_CollisionBoxMaxX,
                                        AM.DassboatMove1_CollisionBoxMinY, AM.DassboatMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 60 == 7 && (rotationDir4 & 3) == 0) {
                                    // This uses the same gate as the batiskaf but every 60 frames,
                                    // at 7, 67, 127 and so on frames after time0.
                                    AnimPlayer.SetPos(unitX, unitY);
                                    AnimPlayer.Rotate(rotationDir4 >> 2);

                                    AnimPlayer.TransformPoint(AM.DassboatMove1_Bullet1PosX, AM.DassboatMove1_Bullet1PosY);
                                    int bullet1X = Global.Res1; // Bullet 1 source X
                                    int bullet1Y = Global.Res2; // Bullet 1 source Y
                                    AnimPlayer.TransformPoint(AM.DassboatMove1_Bullet2PosX, AM.DassboatMove1_Bullet2PosY);
                                    int bullet2X = Global.Res1; // Bullet 2 source X
                                    int bullet2Y = Global.Res2; // Bullet 2 source Y
                                    int midBulletX = (bullet1X + bullet2X) >> 1; // Middle bullet X
                                    int midBulletY = (bullet1Y + bullet2Y) >> 1; // Middle bullet Y
                                    CalcShootTargetPos(midBulletX, midBulletY);
                                    CalcVel(Global.Res1 - midBulletX, Global.Res2 - midBulletY, Script.Dassboat_fBulletSpeed);
                                    int bulletVelX = Global.Res1; // Bullet velocity X
                                    int bulletVelY = Global.Res2; // Bullet velocity Y

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(10);
                                    NewBullet_SetPos(bullet1X, bullet1Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(10);
                                    NewBullet_SetPos(bullet2X, bullet2Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of dassboat logic

                        case 2: { // Ship
                            if (canFire) {
                                // The ship and dirigible use a 4-way direction passed straight to
                                // Rotate, without the >> 2 that the 16-way kinds need.
                                int rotationDir4 = FindClosestDir4(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.Rotate(rotationDir4);

                                AnimPlayer.TransformRect(AM.ShipNormal_CollisionBoxMinX, AM.ShipNormal_CollisionBoxMaxX,
                                        AM.ShipNormal_CollisionBoxMinY, AM.ShipNormal_CollisionBoxMaxY);
                                // The ship's box starts at i + 18 because the turret positions
                                // fill i + 14 to i + 17. Those are rewritten every frame, not only
                                // on firing frames.
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                AnimPlayer.TransformPoint(AM.ShipNormal_Turret1PosX, AM.ShipNormal_Turret1PosY);
                                int turret1X = Global.Res1; // Turret 1 position X
                                int turret1Y = Global.Res2; // Turret 1 position Y
                                Data[i + 14] = turret1X;
                                Data[i + 15] = turret1Y;

                                AnimPlayer.TransformPoint(AM.ShipNormal_Turret2PosX, AM.ShipNormal_Turret2PosY);
                                int turret2X = Global.Res1; // Turret 2 position X
                                int turret2Y = Global.Res2; // Turret 2 position Y
                                Data[i + 16] = turret2X;
                                Data[i + 17] = turret2Y;

                                // A remainder of 0 includes the start frame itself, so the unit
                                // fires on the frame it appears and then every 60 frames. Every
                                // kind with an == 0 cadence behaves the same way.
                                if (UnitShoots(i) && (Time - time0) % 60 == 0) {
                                    CalcShootTargetPos(turret1X, turret1Y);
                                    int turret1TargetX = Global.Res1; // Turret 1 target X
                                    int turret1TargetY = Global.Res2; // Turret 1 target Y
                                    int turret1DeltaX = turret1TargetX - turret1X;
                                    int turret1DeltaY = turret1TargetY - turret1Y;
                                    // The 16-way direction only picks the muzzle offsets. The
                                    // velocity is aimed along the exact delta.
                                    int turret1Dir = FindClosestDir16(turret1DeltaX, turret1DeltaY);
                                    CalcVel(turret1DeltaX, turret1DeltaY, Script.Ship_fBulletSpeed);
                                    int turret1VelX = Global.Res1;
                                    int turret1VelY = Global.Res2;

                                    // Turret 1: bullets 1 and 2

                                    // Bullet 1 (turret 1)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet1Pos(turret1X, turret1Y, turret1Dir);
                                    NewBullet_SetVel(turret1VelX, turret1VelY);
                                    EndNewBullet();

                                    // Bullet 2 (turret 1)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet2Pos(turret1X, turret1Y, turret1Dir);
                                    NewBullet_SetVel(turret1VelX, turret1VelY);
                                    EndNewBullet();

                                    // Turret 1's values were kept in locals because this call
                                    // overwrites Global.Res1 and Global.Res2.
                                    CalcShootTargetPos(turret2X, turret2Y);
                                    int turret2TargetX = Global.Res1; // Turret 2 target X
                                    int turret2TargetY = Global.Res2; // Turret 2 target Y
                                    int turret2DeltaX = turret2TargetX - turret2X;
                                    int turret2DeltaY = turret2TargetY - turret2Y;
                                    int turret2Dir = FindClosestDir16(turret2DeltaX, turret2DeltaY);
                                    CalcVel(turret2DeltaX, turret2DeltaY, Script.Ship_fBulletSpeed);
                                    int turret2VelX = Global.Res1;
                                    int turret2VelY = Global.Res2;

                                    // Turret 2: bullets 1 and 2

                                    // Bullet 1 (turret 2)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet1Pos(turret2X, turret2Y, turret2Dir);
                                    NewBullet_SetVel(turret2VelX, turret2VelY);
                                    EndNewBullet();

                                    // Bullet 2 (turret 2)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet2Pos(turret2X, turret2Y, turret2Dir);
                                    NewBullet_SetVel(turret2VelX, turret2VelY);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of ship logic

                        case 3:
                        case 4: { // Mortar and rocket tank base
                            if (canFire) {
                                int rotationDir4 = FindClosestDir16(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;

                                CalcRadialVec16(rotationDir4);
                                int radialX = Global.Res1;
                                int radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.TankBaseMove1_CollisionBoxMinX, AM.TankBaseMove1_CollisionBoxMaxX,
                                        AM.TankBaseMove1_CollisionBoxMinY, AM.TankBaseMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);

                                // Mortar stuff
                                if (unitKind == 3) {
                                    if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                        CalcShootTargetPos(unitX, unitY);
                                        int bulletDir = FindClosestDir16(Global.Res1 - unitX, Global.Res2 - unitY);
                                        // Unlike the ship's, this velocity follows the rounded
                                        // 16-way direction, so shots travel along one of 16
                                        // headings rather than exactly at the target.
                                        CalcVel16(bulletDir, Script.MortarTank_fBulletSpeed);
                                        int bulletVelX = Global.Res1; // Bullet velocity X
                                        int bulletVelY = Global.Res2; // Bullet velocity Y
                                        // Both positions come back in all four Global.Res slots,
                                        // so read them before any other helper call.
                                        GetMortarGunBulletsPos(unitX, unitY, bulletDir); // Both bullet positions in Res1..Res4
                                        int bullet1X = Global.Res1; // Bullet 1 source X
                                        int bullet1Y = Global.Res2; // Bullet 1 source Y
                                        int bullet2X = Global.Res3; // Bullet 2 source X
                                        int bullet2Y = Global.Res4; // Bullet 2 source Y

                                        BeginNewBullet();
                                        NewBullet_SetType(6); // Bullet 1 (mortar)
                                        NewBullet_SetDamage(20);
                                        NewBullet_SetPos(bullet1X, bullet1Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(6); // Bullet 2 (mortar)
                                        NewBullet_SetDamage(20);
                                        NewBullet_SetPos(bullet2X, bullet2Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();
                                    } // End if we shoot
                                } // End if this is mortar tank

                                // Rocket tank stuff
                                else { // not mortar tank
                                    // Every case of the switch below writes all four values, since
                                    // rocketDir16 & 3 is always 0 to 3. The zero start values only
                                    // satisfy definite assignment.
                                    int bullet1X = 0; // Bullet 1 source X
                                    int bullet1Y = 0; // Bullet 1 source Y
                                    int bullet2X = 0; // Bullet 2 source X
                                    int bullet2Y = 0; // Bullet 2 source Y

                                    if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                        CalcShootTargetPos(unitX, unitY);
                                        int rocketDir16 = FindClosestDir16(Global.Res1 - unitX, Global.Res2 - unitY);
                                        CalcVel16(rocketDir16, Script.RocketTank_fBulletSpeed);
                                        int bulletVelX = Global.Res1; // Bullet velocity X
                                        int bulletVelY = Global.Res2; // Bullet velocity Y

                                        AnimPlayer.SetPos(unitX, unitY);
                                        AnimPlayer.Rotate(rocketDir16 >> 2);

                                        // Rotate applies the quarter turns (rocketDir16 >> 2), and
                                        // the low two bits pick one of four shoot poses for the
                                        // steps in between. For example, 13 gives Rotate(3) and
                                        // the pose of case 1.
                                        switch (rocketDir16 & 3) {
                                            case 0:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot1_Bullet1PosX, AM.RocketGunShoot1_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot1_Bullet2PosX, AM.RocketGunShoot1_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                            case 1:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot2_Bullet1PosX, AM.RocketGunShoot2_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot2_Bullet2PosX, AM.RocketGunShoot2_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                            case 2:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot3_Bullet1PosX, AM.RocketGunShoot3_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot3_Bullet2PosX, AM.RocketGunShoot3_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                            case 3:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot4_Bullet1PosX, AM.RocketGunShoot4_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot4_Bullet2PosX, AM.RocketGunShoot4_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                        } // End find bullet spawn points

                                        BeginNewBullet();
                                        NewBullet_SetType(12); // Bullet 1 (rocket tank)
                                        NewBullet_SetDamage(25);
                                        NewBullet_SetPos(bullet1X, bullet1Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(12); // Bullet 2 (rocket tank)
                                        NewBullet_SetDamage(25);
                                        NewBullet_SetPos(bullet2X, bullet2Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();
                                    } // End if shoot
                                } // End if this is rocket tank
                            } // End if we can shoot
                            break;
                        } // End of tank base logic

                        case 5: { // Mech
                            if (canFire) {
                                // The mech and red alien boxes are local boxes shifted to the unit
                                // position, with no rotation. They start at i + 13 because these
                                // kinds store no direction.
                                SetABox(i + 13, AM.MechMove_CollisionBoxMinX + unitX, AM.MechMove_CollisionBoxMaxX + unitX,
                                        AM.MechMove_CollisionBoxMinY + unitY, AM.MechMove_CollisionBoxMaxY + unitY); // Collision box in global coordinates

                                if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                    CalcShootTargetPos(unitX, unitY);
                                    int gunDir16 = FindClosestDir16(Global.Res1 - unitX, Global.Res2 - unitY);

                                    BeginNewBullet(); // Bullet (mech)
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(50);

                                    AnimPlayer.SetPos(unitX, unitY);
                                    AnimPlayer.Rotate(gunDir16 >> 2);

                                    switch (gunDir16 & 3) {
                                        case 0: AnimPlayer.TransformPoint(AM.MechGunShoot1_BulletPosX, AM.MechGunShoot1_BulletPosY); break;
                                        case 1: AnimPlayer.TransformPoint(AM.MechGunShoot2_BulletPosX, AM.MechGunShoot2_BulletPosY); break;
                                        case 2: AnimPlayer.TransformPoint(AM.MechGunShoot3_BulletPosX, AM.MechGunShoot3_BulletPosY); break;
                                        case 3: AnimPlayer.TransformPoint(AM.MechGunShoot4_BulletPosX, AM.MechGunShoot4_BulletPosY); break;
                                    }
                                    // The position must be set before CalcVel16 runs, because that
                                    // call replaces Global.Res1 and Global.Res2 with the velocity.
                                    NewBullet_SetPos(Global.Res1, Global.Res2);

                                    CalcVel16(gunDir16, Script.Mech_fBulletSpeed);
                                    NewBullet_SetVel(Global.Res1, Global.Res2);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of mech logic

                        case 6: { // Messer
                            if (canFire) {
                                // When Data[i + 2] is not 0, the hull is posed with roll 0 for
                                // this frame. The roll stored in Data[i + 13] stays unchanged
                                // until the next state-0 frame.
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    // UpdateRoll starts from the roll stored last frame and reads
                                    // only the X component of the tangent.
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                // The hull animation time comes from the roll, so the collision
                                // boxes and gun markers below follow the current roll.
                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                // Each GetRect for this unit comes after SetPos at the unit
                                // position.
                                AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 40 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet 1 (messer)
                                    NewBullet_SetType(1);
                                    NewBullet_SetDamage(15);
                                    AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_Gun1Marker, fullTime);
                                    // GetRect results follow the SetABox order: min X, max X, min
                                    // Y, max Y. So (Res1, Res3) is the marker's min X, min Y
                                    // corner. The shot goes straight along -Y whatever the roll or
                                    // target.
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.Messer_fBulletSpeed);
                                    EndNewBullet();

                                    BeginNewBullet(); // Bullet 2 (messer)
                                    NewBullet_SetType(1);
                                    NewBullet_SetDamage(15);
                                    AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_Gun2Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.Messer_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        case 7: { // Sweep forward
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet 1 (sweep forward)
                                    NewBullet_SetType(9);
                                    NewBullet_SetDamage(20);
                                    AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_Gun1Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.SweepForward_fBulletSpeed);
                                    EndNewBullet();

                                    BeginNewBullet(); // Bullet 2 (sweep forward)
                                    NewBullet_SetType(9);
                                    NewBullet_SetDamage(20);
                                    AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_Gun2Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.SweepForward_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        // The biplane and the kamikaze biplane update roll and boxes only and
                        // never spawn bullets here.
                        case 8: { // Biplane
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                AnimPlayer.SetPos(unitX, unitY);
                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.GetRect(AM.BiplaneHull, AM.BiplaneHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.BiplaneHull, AM.BiplaneHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 9: { // Biplane kamikaze
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                AnimPlayer.SetPos(unitX, unitY);
                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.GetRect(AM.BiplaneKamHull, AM.BiplaneKamHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.BiplaneKamHull, AM.BiplaneKamHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 10: { // Twin boom
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 40 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet 1 (twin boom)
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(25);
                                    AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_Gun1Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.TwinBoom_fBulletSpeed);
                                    EndNewBullet();

                                    BeginNewBullet(); // Bullet 2 (twin boom)
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(25);
                                    AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_Gun2Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.TwinBoom_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        case 11: { // Green alien
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.GreenAlienHull, AM.GreenAlienHull_CollisionBox, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 60 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet (green alien)
                                    NewBullet_SetType(4);
                                    NewBullet_SetDamage(50);
                                    AnimPlayer.GetRect(AM.GreenAlienHull, AM.GreenAlienHull_GunMarker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.GreenAlien_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        case 12: { // Red alien
                            if (canFire) {
                                SetABox(i + 13, AM.RedAlienMove_CollisionBoxMinX + unitX, AM.RedAlienMove_CollisionBoxMaxX + unitX,
                                        AM.RedAlienMove_CollisionBoxMinY + unitY, AM.RedAlienMove_CollisionBoxMaxY + unitY); // Collision box in global coordinates

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 60 == 0) { // Shoot
                                    RedAlienShoot(unitX, unitY, 3);
                                } // End if we shoot
                            } // End if canFire
                            break;
                        }

                        case 13: { // Quad mine
                            if (canFire) {
                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                // Mines use the frames since time0 as animation time, so their
                                // boxes follow the animation frame by frame.
                                AnimPlayer.GetRect(AM.QuadMineMove, AM.QuadMineMove_CollisionBox1, Time - time0);
                                SetABox(i + 13, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.QuadMineMove, AM.QuadMineMove_CollisionBox2, Time - time0);
                                // With no direction slot, the boxes start at i + 13 and take four
                                // fields each: i + 13 to i + 16, then i + 17 to i + 20. Two-box
                                // hull kinds use i + 14 to i + 17 and i + 18 to i + 21 instead.
                                SetABox(i + 17, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 14: { // Tri mine
                            if (canFire) {
                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.TriMineMove, AM.TriMineMove_CollisionBox, Time - time0);
                                SetABox(i + 13, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 15: { // Dirigible
                            if (canFire) {
                                int rotationDir4 = FindClosestDir4(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;

                                // Collision box
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.Rotate(rotationDir4);

                                AnimPlayer.TransformRect(AM.DirigibleMove_CollisionBoxMinX, AM.DirigibleMove_CollisionBoxMaxX,
                                        AM.DirigibleMove_CollisionBoxMinY, AM.DirigibleMove_CollisionBoxMaxY);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 16: { // Truck
                            if (canFire) {
                                // The truck uses an 8-way direction with CalcRadialVec8, while the
                                // other blocking kinds use 16 ways.
                                int rotationDir8 = FindClosestDir8(tangentX, tangentY);
                                Data[i + 13] = rotationDir8;

                                // Collision box
                                CalcRadialVec8(rotationDir8);
                                int radialX = Global.Res1, radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.TruckMove1_CollisionBoxMinX, AM.TruckMove1_CollisionBoxMaxX,
                                        AM.TruckMove1_CollisionBoxMinY, AM.TruckMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);

                                // Counter advances only on frames where the truck changed position
                                if (unitX2 != unitStartX2) {
                                    // This counts only frames where X2 changed. Blocked frames,
                                    // the start frame and state 1 leave it unchanged.
                                    Data[i + 22]++;
                                }
                            } // if canFire
                            break;
                        }
                    } // End of unitKind switches

                    // Scraps
                    int unitScraps = Data[i + 12]; // Scraps state
                    // Scraps are updated for every active unit still on its path, whether or not
                    // canFire holds.
                    Data[i + 12] = UpdateScraps(unitScraps);
                } // End unit exists on the path
            } // End unit active
        } // End of data units loop
    } // End of UpdateUnits

static void RedAlienShoot(int RAPosX, int RAPosY, int RADirIndex) {
	AnimPlayer.SetPos(RAPosX, RAPosY);
	AnimPlayer.Rotate(RADirIndex - 3);

	AnimPlayer.TransformPoint(AM.RedAlienMove_Gun1PosX, AM.RedAlienMove_Gun1PosY);
	// Every call overwrites Res1 and Res2, so each result is copied out before the next call.
	int
		gun1X = Global.Res1,
		gun1Y = Global.Res2
	;
	AnimPlayer.TransformPoint(AM.RedAlienMove_Gun2PosX, AM.RedAlienMove_Gun2PosY);
	int
		gun2X = Global.Res1,
		gun2Y = Global.Res2
	;
	// RADirIndex must be 0-3. Otherwise CalcVel4 writes nothing and gun 2's coordinates become the
	// velocity. Both bullets share this velocity and fly parallel.
	CalcVel4(RADirIndex, Script.RedAlien_fBulletSpeed);
	int
		velX = Global.Res1,
		velY = Global.Res2
	;
	BeginNewBullet();
	NewBullet_SetType(5);
	NewBullet_SetDamage(35);
	NewBullet_SetPos(gun1X, gun1Y);
	NewBullet_SetVel(velX, velY);
	EndNewBullet();

	BeginNewBullet();
	NewBullet_SetType(5);
	NewBullet_SetDamage(35);
	NewBullet_SetPos(gun2X, gun2Y);
	NewBullet_SetVel(velX, velY);
	EndNewBullet();
}


/**
 * Scraps are freed before their handle is cleared. Field 1 at -1 makes the enumerations skip the
 * unit.
 */
static void ResetUnit(int UnitStart) {
	Data[UnitStart + 1] = -1;
	FreeScraps(Data[UnitStart + 12]);
	Data[UnitStart + 12] = -1;
}


/**
 * Nothing shoots in play mode 2, nor does any unit whose field 2 is 1.
 */
static boolean UnitShoots(int UnitStart) {
	if (PlayMode == 2) {
		return false;
	} // if

	return Data[UnitStart + 2] != 1;
}


static int FindClosestDir4(int x, int y) {
	// Indices match CalcVel4: 0 is +x, 1 is +y, 2 is -x, 3 is -y. Diagonals (|x| == |y|) and the
	// zero vector go to the y axis.
	if (Math.abs(y) < Math.abs(x)) {
		return x >= 0 ?
			0 :
			2
		;
	} else {
		return y >= 0 ?
			1 :
			3
		;
	}
}


/**
 * DirIndex must be 0-3; any other value leaves Res1 and Res2 as they were.
 */
static void CalcVel4(int DirIndex, int fSpeed) {
	switch (DirIndex) {
	case 0:
		Global.Res1 = fSpeed;
		Global.Res2 = 0;
		break;

	case 1:
		Global.Res1 = 0;
		Global.Res2 = fSpeed;
		break;

	case 2:
		Global.Res1 = -fSpeed;
		Global.Res2 = 0;
		break;

	case 3:
		Global.Res1 = 0;
		Global.Res2 = -fSpeed;
		break;
	} // switch
}


static int FindClosestDir8(int x, int y) {
	return FindClosestDir(fDirs8, 8, x, y);
}


static void CalcRadialVec8(int DirIndex) {
	Global.Res1 = fDirs8[(DirIndex << 1) + 0];
	Global.Res2 = fDirs8[(DirIndex << 1) + 1];
}


static int FindClosestDir16(int x, int y) {
	return FindClosestDir(fDirs16, 16, x, y);
}


static void CalcRadialVec16(int DirIndex) {
	Global.Res1 = fDirs16[(DirIndex << 1) + 0];
	Global.Res2 = fDirs16[(DirIndex << 1) + 1];
}


static void CalcVel16(int DirIndex, int fSpeed) {
	int
		dirX = fDirs16[(DirIndex << 1) + 0],
		dirY = fDirs16[(DirIndex << 1) + 1]
	;
	
	Global.Res1 = Global.MulFixed(fSpeed, dirX);
	Global.Res2 = Global.MulFixed(fSpeed, dirY);
}


static int FindClosestDir(int[] fDirs, int NumDirs, int x, int y) {
	int
		BestDirIndex = 0
	;
	long
		BestDot = Long.MAX_VALUE
	;
	for (int i = 0; i < NumDirs; i++) {
		int
			fx = fDirs[(i << 1) + 0],
			fy = fDirs[(i << 1) + 1]
		;
		// The half-plane test is needed because the cross product alone cannot tell a direction
		// from its opposite. Among the rest, the smallest |cross| means the smallest angle. A zero
		// vector and ties keep the lowest index.
		if (x * (long) fx + y * (long) fy >= 0L) {
			long
				Dot = Math.abs(x * (long) fy - y * (long) fx)
			;
			if (Dot < BestDot) {
				BestDot = Dot;
				BestDirIndex = i;
			} // if
		} // if
	} // for
	return BestDirIndex;
}


static void CalcVel(int DirX, int DirY, int fSpeed) {
	// A zero direction lies in no sector, so it moves along +x at full speed.
	if (DirX == 0 && DirY == 0) {
		Global.Res1 = fSpeed;
		Global.Res2 = 0;
		return;
	} // if

	int
		Sec1X, Sec1Y,
		Sec2X, Sec2Y,
		SecIndex = 0
	;
	// Each branch rotates the quarter-circle table into one quadrant and walks it until Sec2 is at
	// or counterclockwise of Dir. The quadrant's last vertex always passes this test, so SecIndex
	// never leaves the table.
	if (DirY > 0) {
		if (DirX > 0) {
			Sec1X = 16384; Sec1Y = 0;
			for (;;) {
				Sec2X = fSecVerts[(SecIndex << 1) + 0]; Sec2Y = fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} else {
			Sec1X = 0; Sec1Y = 16384;
			for (;;) {
				Sec2Y = fSecVerts[(SecIndex << 1) + 0]; Sec2X = -fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} // if
	} else {
		if (DirX < 0) {
			Sec1X = -16384; Sec1Y = 0;
			for (;;) {
				Sec2X = -fSecVerts[(SecIndex << 1) + 0]; Sec2Y = -fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} else {
			Sec1X = 0; Sec1Y = -16384;
			for (;;) {
				Sec2Y = -fSecVerts[(SecIndex << 1) + 0]; Sec2X = fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} // if
	} // if

	long
		Sec1X_ = Global.MulFixed(fSpeed, Sec1X),
		Sec1Y_ = Global.MulFixed(fSpeed, Sec1Y),
		Sec2X_ = Global.MulFixed(fSpeed, Sec2X),
		Sec2Y_ = Global.MulFixed(fSpeed, Sec2Y)
	;
	long
		BezierW = Sec1X_ * Sec2Y_ - Sec2X_ * Sec1Y_,
		BezierXY = DirX * (Sec2Y_ - Sec1Y_) - DirY * (Sec2X_ - Sec1X_)
	;
	// BezierW is Sec1 x Sec2 and BezierXY is Dir x (Sec2 - Sec1). Their ratio t puts t*Dir on the
	// chord between the two scaled vertices, so only the direction of (DirX, DirY) matters and its
	// length cancels.
	Global.Res1 = (int) (DirX * BezierW / BezierXY);
	// For Dir = (5, 0) the search ends at Sec2 = scaled (16384, 0), Sec2Y_ is 0, and the result is
	// exactly that vertex. Between vertices the result falls slightly inside radius fSpeed.
	Global.Res2 = (int) (DirY * BezierW / BezierXY);
}


static void CalcRadialVec(int Angle) {
	// Angle has 64 steps per turn, 16 per quadrant. Bits 4-5 of Angle-1 pick the quadrant and the
	// low 4 bits pick the row. Angle 0 gives (16384, 0), 16 gives (0, 16384) and 32 gives (-16384,
	// 0); the masks wrap other values, so 64 equals 0.
	switch ((Angle - 1 >> 4 & 3)) {
	case 0:
		Global.Res1 = fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		Global.Res2 = fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		break;

	case 1:
		Global.Res1 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		Global.Res2 = fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		break;

	case 2:
		Global.Res1 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		Global.Res2 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		break;

	case 3:
		Global.Res1 = fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		Global.Res2 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		break;
	} // switch
}


/**
 * Steps Roll once per call toward the bound on DirX's side, or back toward 0 when DirX is 0. A
 * Roll already beyond the bound snaps to it when pushed that way.
 */
static int UpdateRoll(int Roll, int DirX, int MaxRoll) {
	if (DirX < 0) {
		Roll--;
		Roll = Math.max(Roll, -MaxRoll);
	} else if (DirX > 0) {
		Roll++;
		Roll = Math.min(Roll, MaxRoll);
	} else {
		if (Roll < 0) {
			Roll++;
		} else if (Roll > 0) {
			Roll--;
		}
	} // if
	return Roll;
}


static void SetABox(int BoxStart, int MinX, int MaxX, int MinY, int MaxY) {
	Data[BoxStart + 0] = MinX;
	Data[BoxStart + 1] = MaxX;
	Data[BoxStart + 2] = MinY;
	Data[BoxStart + 3] = MaxY;
}


static void EnumUnitsCollGeom(boolean SurfaceUnits) {
	for (int
		UnitStart = Units1Start;
		UnitStart < UnitsEnd;
		UnitStart = CalcUnitEnd(
			UnitStart,
			Data[UnitStart + 0]
		)
	) {
		// Records are packed back to back, and CalcUnitEnd finds the next start from the type.
		// Units with field 1 at -1 or with hit points at or below 0 are skipped.
		int UnitType = Data[UnitStart + 0];
		if (Data[UnitStart + 1] == -1) continue;
		if (Data[UnitStart + 10] <= 0) continue;

		// Types 0-5 and 16 collide only when SurfaceUnits is set; types 6-15 also collide when
		// field 2 is not 1. With ||, the second box is tested only if the first missed, so a unit
		// is hit at most once per pass. Types above 16 never collide.
		switch (UnitType) {
		case 0:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 2000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 1:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 4000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 2:
			if (SurfaceUnits && YieldCollABox(UnitStart + 18)) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 3:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 4:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 7000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 5:
			if (SurfaceUnits && YieldCollABox(UnitStart + 13)) {
				UnitTakeDamageFromColl(UnitStart, 8000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 6:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) &&
				(YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18))
			) {
				UnitTakeDamageFromColl(UnitStart, 4000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 7:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) &&
				(YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18))
			) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 8:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) &&
				(YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18))
			) {
				UnitTakeDamageFromColl(UnitStart, 1000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 9:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) && (
					YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18)
				)
			) {
				UnitTakeDamageFromColl(UnitStart, 2000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 10:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) && (
					YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18)
				)
			) {
				UnitTakeDamageFromColl(UnitStart, 6000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 11:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 7000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 12:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 13)) {
				UnitTakeDamageFromColl(UnitStart, 8000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 13:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && (
				YieldCollABox(UnitStart + 13) || YieldCollABox(UnitStart + 17)
			)) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 14:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 13)) {
				UnitTakeDamageFromColl(UnitStart, 0);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 15:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 2000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 16:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 3000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;
		} // switch
	} // for
}


static void TestCollHeroWithAirUnits() {
	if (
		PlayMode == 0 &&
		Hero.IsShown()
	) {
		// The mode must be set first, because UnitTakeDamageFromColl picks the damaged target from
		// it.
		EnumCollGeomMode = 1;
		EnumUnitsCollGeom(false);
	} // if
}


static void UnitTakeDamageFromColl(int UnitStart, int Score) {
	// In any other mode CollDamage is used as already set.
	switch (EnumCollGeomMode) {
	case 1:
		// Both sides lose the same amount, capped by whichever has less left. Hero health 30 plus
		// armor 20 against a unit with 80 means 50 each, leaving the unit 30.
		CollDamage = Math.min(
			Hero.Health + Hero.Armor,
			Data[UnitStart + 10]
		);
		Hero.TakeDamage(CollDamage);
		break;

	case 2:
		CollDamage = Math.min(
			Bomber.Turrets_Health[BomberTurretIndex],
			Data[UnitStart + 10]
		);
		Bomber.TurretTakeDamageFromColl(BomberTurretIndex);
		break;
	} // switch
	// Integer.MAX_VALUE counts as a kill: hit points become exactly 0 instead of being subtracted.
	if ((CollDamage == Integer.MAX_VALUE)) {
		Data[UnitStart + 10] = 0;
	} else {
		Data[UnitStart + 10] -= CollDamage;
	}
	int
		UnitPosX = Data[UnitStart + 7],
		UnitPosY = Data[UnitStart + 8]
	;
	// A survivor gets debris at the hit point, relative to its own position. A kill stores the
	// death time in field 1, which ExecMineDeathBlasts reads.
	if (Data[UnitStart + 10] > 0) {
		Data[UnitStart + 12] = AddDebris(Data[UnitStart + 12], DebrisPosX - UnitPosX, DebrisPosY - UnitPosY);
	} else {
		Data[UnitStart + 1] = Time;
		Data[UnitStart + 12] = AddDeathScraps(Data[UnitStart + 12], 0, 0);
		if (Data[UnitStart + 11] != 0) {
			AddBonus(Data[UnitStart + 11], UnitPosX, UnitPosY);
		} // if
		// Counting stops at LoopReqUnitCount, so ExitLoop runs only once, when the count is
		// reached.
		if (
			LoopStartMarkerOffset != 0 &&
			LoopReqUnitCount != 0 &&
			LoopCurUnitCount < LoopReqUnitCount
		) {
			LoopCurUnitCount++;
			if (LoopCurUnitCount == LoopReqUnitCount) {
				ExitLoop();
			} // if
		} // if

		if (
			PlayMode == 1 ||
			PlayMode == 2
		) {
			if (CurUnitCount < ReqUnitCount) {
				CurUnitCount++;
			} // if
		} // if

		// Type 14 gives no score. Types 13 and 14 both count as mines.
		if (Data[UnitStart + 0] != 14) {
			HandleWeakEnemyDeath(Score);
		} // if

		if (Data[UnitStart + 0] == 5) {
			NumDestroyedMechs++;
		} // if
		if (Data[UnitStart + 0] == 8 || Data[UnitStart + 0] == 9) {
			NumDestroyedBiplanes++;
		} // if
		if (Data[UnitStart + 0] == 13 || Data[UnitStart + 0] == 14) {
			NumDestroyedMines++;
		} // if
		if (EnumCollGeomMode == 1) {
			NumSmashedAircrafts++;
		} // if
	} // if
}


static void ExecMineDeathBlasts() {
	for (int
		UnitStart = Units1Start;
		UnitStart < UnitsEnd;
		UnitStart = CalcUnitEnd(
			UnitStart,
			Data[UnitStart + 0]
		)
	) {
		int UnitType = Data[UnitStart + 0];
		if (
			Data[UnitStart + 1] != -1 &&
			(UnitType == 14 || UnitType == 13)
		) {
			// A mine blasts exactly 5 ticks after death; the equality makes it fire on one tick
			// only. Mode, center, radius and damage are set before player and enemy geometry is
			// enumerated.
			if (Data[UnitStart + 10] <= 0 && Time - Data[UnitStart + 1] == 5) {
				EnumCollGeomMode = 3;
				BlastCenterX = Data[UnitStart + 7];
				BlastCenterY = Data[UnitStart + 8];
				switch (UnitType) {
				case 13:
					BlastRadius = AM.QuadMineMove_DeathBlastRadiusMaxX;
					break;

				case 14:
					BlastRadius = AM.TriMineMove_DeathBlastRadiusMaxX;
					break;
				} // switch
				CollDamage = 200;
				EnumPlayerCollGeom();
				EnumEnemyCollGeom();
			} // if
		} // if
	} // for
}


static void ResetAbsUnits() {
	for (int
		UnitStart = Units1Start;
		UnitStart < UnitsEnd;
		UnitStart = CalcUnitEnd(
			UnitStart,
			Data[UnitStart + 0]
		)
	) {
		if (
			Data[UnitStart + 1] != -1 &&
			PathIsAbs(Data[UnitStart + 3]) &&
			Data[UnitStart + 2] != 1
		) {
			ResetUnit(UnitStart);
		} // if
	} // for
}

    static void PaintUnitsShadows(int StartAdr, int EndAdr) {
        int U;
        int UnitST;
        int ShadowX;
        int ShadowY;
        AnimPlayer.SaveTransform();
        // Unit record: [0] type, [1] appear time, [2] state, [7]/[8] position, [10] life, [13] dirigible direction
        for (U = StartAdr; U < EndAdr; U = CalcUnitEnd(U, UnitST)) {
            UnitST = Data[U];
            // Shadows are drawn only for units whose appear time is not -1, whose state is not 1
            // and whose life is above zero.
            if ((Data[U + 1] != -1) && (Data[U + 2] != 1) && (Data[U + 10] > 0)) {
                // Types without a case here draw no shadow.
                switch (UnitST) {
                    case 8: // Biplane
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        // Skips painting when the shadow's visible box, shifted to the shadow
                        // position, lies outside the viewport.
                        if (RectOverlapsRealViewport(ShadowX + AM.BiplaneShadow_VisBoxMinX,
                                ShadowX + AM.BiplaneShadow_VisBoxMaxX, ShadowY + AM.BiplaneShadow_VisBoxMinY,
                                ShadowY + AM.BiplaneShadow_VisBoxMaxY)) {
                            // Reset to the transform saved before the loop, so this unit's
                            // translate does not stack on the previous unit's.
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            // Animation time counts from the unit's appear time, so its animation
                            // starts at frame 0 when it appears.
                            AnimPlayer.Paint(AM.BiplaneShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 9: // Biplane kamikaze
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.BiplaneKamShadow_VisBoxMinX,
                                ShadowX + AM.BiplaneKamShadow_VisBoxMaxX, ShadowY + AM.BiplaneKamShadow_VisBoxMinY,
                                ShadowY + AM.BiplaneKamShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.BiplaneKamShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 10: // Twin boom
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.TwinBoomShadow_VisBoxMinX,
                                ShadowX + AM.TwinBoomShadow_VisBoxMaxX, ShadowY + AM.TwinBoomShadow_VisBoxMinY,
                                ShadowY + AM.TwinBoomShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.TwinBoomShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 7: // Sweep forward
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.SweepForwardShadow_VisBoxMinX,
                                ShadowX + AM.SweepForwardShadow_VisBoxMaxX, ShadowY + AM.SweepForwardShadow_VisBoxMinY,
                                ShadowY + AM.SweepForwardShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.SweepForwardShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 6: // Messer
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.MesserShadow_VisBoxMinX,
                                ShadowX + AM.MesserShadow_VisBoxMaxX, ShadowY + AM.MesserShadow_VisBoxMinY,
                                ShadowY + AM.MesserShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.MesserShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 15: // Dirigible
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.DirigibleShadow_VisBoxMinX,
                                ShadowX + AM.DirigibleShadow_VisBoxMaxX, ShadowY + AM.DirigibleShadow_VisBoxMinY,
                                ShadowY + AM.DirigibleShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            // Only the dirigible's shadow turns with its stored direction.
                            AnimPlayer.Rotate(Data[U + 13]);
                            AnimPlayer.Paint(AM.DirigibleShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 11: // Green alien
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.GreenAlienShadow_VisBoxMinX,
                                ShadowX + AM.GreenAlienShadow_VisBoxMaxX, ShadowY + AM.GreenAlienShadow_VisBoxMinY,
                                ShadowY + AM.GreenAlienShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.GreenAlienShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 12: // Red alien
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.RedAlienShadow_VisBoxMinX,
                                ShadowX + AM.RedAlienShadow_VisBoxMaxX, ShadowY + AM.RedAlienShadow_VisBoxMinY,
                                ShadowY + AM.RedAlienShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.RedAlienShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 13: // Quad mine
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.QuadMineShadow_VisBoxMinX,
                                ShadowX + AM.QuadMineShadow_VisBoxMaxX, ShadowY + AM.QuadMineShadow_VisBoxMinY,
                                ShadowY + AM.QuadMineShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.QuadMineShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 14: // Tri mine
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.TriMineShadow_VisBoxMinX,
                                ShadowX + AM.TriMineShadow_VisBoxMaxX, ShadowY + AM.TriMineShadow_VisBoxMinY,
                                ShadowY + AM.TriMineShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.TriMineShadow, Time - Data[U + 1]);
                        }
                        break;

                }
            }
        }
        // Pairs with the SaveTransform before the loop, leaving the caller's transform unchanged.
        AnimPlayer.RestoreTransform();
    }

    /**
     * Draws one red alien shadow outside the unit list, using the global Time rather than a time
     * since appearance.
     */
    static void PaintRedAlienShadow(int RAPosX, int RAPosY, int RADirIndex) {
        CalcShadowPos(RAPosX, RAPosY);
        int ShadowX = Global.Res1;
        int ShadowY = Global.Res2;
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(ShadowX, ShadowY);
        AnimPlayer.Rotate(RADirIndex - 3);
        AnimPlayer.Paint(AM.RedAlienShadow, Time);
        // Pairs with SaveTransform above so the translate and rotate do not leak to the caller.
        AnimPlayer.RestoreTransform();
    }

    /**
     * Results go to the shared Global.Res1/Res2, so callers copy them right away before any other
     * call can overwrite them.
     */
    static void CalcShadowPos(int HullPosX, int HullPosY) {
        // Shadow offset grows linearly from zero at the right edge of the reference viewport to
        // the full Script.ShadowOffsetX at its left edge. Example: MinX 0, MaxX 240, offset 20,
        // hull x 60 gives (180 * 20) / 240 = 15, so Res1 = 75. Right of MaxX the max() clamps the
        // offset to 0, but left of MinX it exceeds the full offset. MaxX must differ from MinX or
        // this divides by zero.
        Global.Res1 = HullPosX + (Math.max(RefViewportMaxX - HullPosX, 0) * Script.ShadowOffsetX) / (RefViewportMaxX - RefViewportMinX);
        // Same rule vertically, but subtracted and measured from the top edge: zero at MinY, the
        // full ShadowOffsetY at MaxY, and clamped to 0 above MinY. MaxY must differ from MinY.
        Global.Res2 = HullPosY - (Math.max(HullPosY - RefViewportMinY, 0) * Script.ShadowOffsetY) / (RefViewportMaxY - RefViewportMinY);
    }

// Paints the units in a range of the unit data: first the destroyed ones, then the living ones.
// It uses these members, declared with the rest of the class:
//   static void CalcShootTargetPos(int GunPosX, int GunPosY)
//   static boolean RectOverlapsRealViewport(int MinX, int MaxX, int MinY, int MaxY)
//   static void PaintFireHole()
//   static void PaintTurret(int TurretDirIndex, int ShootTime)
//   static int CalcUnitEnd(int UnitStart, int UnitType)
//   static boolean UnitShoots(int UnitStart)
//   static int FindClosestDir16(int x, int y)
//   static void PaintTankBase(int DirIndex, int Time)
//   static int CalcHullTime(int Roll, int MaxRoll)
// Unit data offsets
    private static final int UNIT_TYPE = 0;
    /**
     * A born time of -1 marks a record that neither pass paints, whatever its health.
     */
    private static final int UNIT_BORN_TIME = 1;
    private static final int UNIT_HEALTH = 10;
    private static final int UNIT_POS_X = 7;
    private static final int UNIT_POS_Y = 8;

// Unit type
    private static final int UNIT_BATISKAF = 0;
    private static final int UNIT_DASSBOAT = 1;
    private static final int UNIT_SHIP = 2;
    private static final int UNIT_TANK = 3;
    private static final int UNIT_ROCKET_TANK = 4;
    private static final int UNIT_MECH = 5;
    private static final int UNIT_MESSER = 6;
    private static final int UNIT_SWEEP_FORWARD = 7;
    private static final int UNIT_BIPLANE = 8;
    private static final int UNIT_BIPLANE_KAM = 9;
    private static final int UNIT_TWIN_BOOM = 10;
    private static final int UNIT_GREEN_ALIEN = 11;
    private static final int UNIT_RED_ALIEN = 12;
    private static final int UNIT_QUAD_MINE_LAYER = 13;
    private static final int UNIT_TRI_MINE_LAYER = 14;
    private static final int UNIT_DIRIGIBLE = 15;
    private static final int UNIT_TRUCK = 16;


//--------------------------------------------------------------------------------------------------
    static void PaintUnits(int start, int end)
    {
// Each unit starts from this saved transform through CopySavedTransform. It must stay paired with
// RestoreTransform at the end.
AnimPlayer.SaveTransform();

// Animations which should be played till the end.
int next;
for (int u = start; u < end; u = next)
{
    int[] data = Data;
    int unitType = data[u + UNIT_TYPE];
    // The next record is found here, before any case moves u. The cases below reuse u as a field
    // pointer, so the loop step must come from next and not from u.
    next = CalcUnitEnd(u, unitType);
    int bornTime = data[u + UNIT_BORN_TIME];

    // Destroyed means health at or below zero. Living units are skipped here and painted by the
    // second loop.
    if (bornTime != -1 && data[u + UNIT_HEALTH] <= 0) // Destroyed
    {
        switch (unitType)
        {
        case UNIT_BATISKAF:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.BatiskafMove1_VisBoxMinX + x, AM.BatiskafMove1_VisBoxMaxX + x,
                    AM.BatiskafMove1_VisBoxMinY + y, AM.BatiskafMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    // From here u points at field 13 rather than at the record start, so the UNIT_
                    // offsets no longer apply through u.
                    u += 13;
                    // The upper bits give the rotation and the low two bits pick one of four
                    // variants. For example, 19 rotates by 4 (19 >> 2) and paints BatiskafDead4
                    // (19 & 3 = 3).
                    int dirAndHp = data[u]; // Direction and animation variant
                    AnimPlayer.Rotate(dirAndHp >> 2);
                    // The death animation runs from the born time. The first loop's comment says
                    // these animations play till the end, so this value is not wrapped.
                    int animTime = Time - bornTime;

                    switch (dirAndHp & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.BatiskafDead1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.BatiskafDead2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.BatiskafDead3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.BatiskafDead4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_DASSBOAT:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.DassboatMove1_VisBoxMinX + x, AM.DassboatMove1_VisBoxMaxX + x,
                    AM.DassboatMove1_VisBoxMinY + y, AM.DassboatMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    u += 13;
                    int dirAndHp = data[u]; // Direction and animation variant
                    AnimPlayer.Rotate(dirAndHp >> 2);
                    int animTime = Time - bornTime;

                    switch (dirAndHp & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.DassboatDead1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.DassboatDead2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.DassboatDead3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.DassboatDead4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_SHIP:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.ShipNormal_VisBoxMinX + x, AM.ShipNormal_VisBoxMaxX + x,
                    AM.ShipNormal_VisBoxMinY + y, AM.ShipNormal_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    u += 13;
                    AnimPlayer.Rotate(data[u]); // Direction
                    int animTime = Time - bornTime;

                    AnimPlayer.Paint(AM.ShipDead, animTime);
                }
            }
            break;
        case UNIT_TANK:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    // The direction is read before u is moved to field 4. Swapping these two lines
                    // would read the wrong field.
                    int dir = data[u + 13];
                    u += 4;
                    // Field 4 holds a fixed-point time. It is rounded and used as the frame for
                    // the wreck's base.
                    PaintTankBase(dir, Global.RoundFixed(data[u]));
                    PaintFireHole();
                }
            }
            break;
        case UNIT_ROCKET_TANK:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int dir = data[u + 13];
                    u += 4;
                    PaintTankBase(dir, Global.RoundFixed(data[u]));
                    PaintFireHole();
                }
            }
            break;
        case UNIT_MECH:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.MechMove_VisBoxMinX + x, AM.MechMove_VisBoxMaxX + x,
                    AM.MechMove_VisBoxMinY + y, AM.MechMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    u += 4;
                    // Painting uses the mech's stored move time, so it stays on that frame while
                    // the fire hole is drawn over it.
                    AnimPlayer.Paint(AM.MechMove, Global.RoundFixed(data[u]));
                    PaintFireHole();
                }
            }
            break;
        case UNIT_TRUCK:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.TruckMove1_VisBoxMinX + x, AM.TruckMove1_VisBoxMaxX + x,
                    AM.TruckMove1_VisBoxMinY + y, AM.TruckMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    u += 13;
                    // For trucks only the low bit picks the variant and the rest is the rotation.
                    // For example, 9 rotates by 4 and paints TruckDead2.
                    int dirAndCrash = data[u];
                    AnimPlayer.Rotate(dirAndCrash >> 1);

                    switch (dirAndCrash & 1)
                    {
                    case 0: AnimPlayer.Paint(AM.TruckDead1, Time - bornTime); break;
                    case 1: AnimPlayer.Paint(AM.TruckDead2, Time - bornTime); break;
                    }
                }
            }
            break;
        }
    }
}

// Animations which should be looped.
while (start < end)
{
    int[] data = Data;
    int unitType = data[start + UNIT_TYPE];
    next = CalcUnitEnd(start, unitType);
    int bornTime = data[start + UNIT_BORN_TIME];

    // Same test as the first loop with the health sign reversed. A record is therefore painted by
    // at most one of the two loops.
    if (bornTime != -1 && data[start + UNIT_HEALTH] > 0) // Alive
    {
        int x = data[start + UNIT_POS_X];
        int y = data[start + UNIT_POS_Y];
        int dirOnTarget;
        // Frame used for guns that are not shooting. It is overwritten only when UnitShoots is
        // true.
        int shootTime = 1000;
        int gunPosX, gunPosY;

        switch (unitType)
        {
        case UNIT_BATISKAF:
            {
                if (RectOverlapsRealViewport(AM.BatiskafMove1_VisBoxMinX + x, AM.BatiskafMove1_VisBoxMaxX + x,
                    AM.BatiskafMove1_VisBoxMinY + y, AM.BatiskafMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dirAndTorpedo = data[start + 13];
                    AnimPlayer.Rotate(dirAndTorpedo >> 2);
                    // While shooting, the animation loops over 30 ticks; otherwise it stays on
                    // frame 0. For example, 75 ticks since birth gives frame 15.
                    int animTime = UnitShoots(start)? (Time - bornTime) % 30: 0;

                    switch (dirAndTorpedo & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.BatiskafMove1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.BatiskafMove2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.BatiskafMove3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.BatiskafMove4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_DASSBOAT:
            {
                if (RectOverlapsRealViewport(AM.DassboatMove1_VisBoxMinX + x, AM.DassboatMove1_VisBoxMaxX + x,
                    AM.DassboatMove1_VisBoxMinY + y, AM.DassboatMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dirAndStun = data[start + 13];
                    AnimPlayer.Rotate(dirAndStun >> 2);
                    // Same scheme as the batiskaf, but with a 60-tick loop.
                    int animTime = UnitShoots(start)? (Time - bornTime) % 60: 0;

                    switch (dirAndStun & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.DassboatMove1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.DassboatMove2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.DassboatMove3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.DassboatMove4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_SHIP:
            {
                if (RectOverlapsRealViewport(AM.ShipNormal_VisBoxMinX + x, AM.ShipNormal_VisBoxMaxX + x,
                    AM.ShipNormal_VisBoxMinY + y, AM.ShipNormal_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int dir = data[start + 13];
                    // Here field 13 is a plain rotation. It is multiplied by 4 below to become a
                    // 16-direction index.
                    AnimPlayer.Rotate(dir); // Direction

                    AnimPlayer.Paint(AM.ShipNormal, Time - bornTime);

                    // No transform reset precedes this, so the radar offset is applied on top of
                    // the ship's translation and rotation.
                    AnimPlayer.Translate(AM.ShipNormal_RadarPosX, AM.ShipNormal_RadarPosY);
                    AnimPlayer.Paint(AM.Radar, Time - bornTime);

                    boolean shoot = UnitShoots(start);
                    // Both guns share one shot timer, so they fire in step.
                    if (shoot)
                        shootTime = (Time - bornTime) % 60;

                    // The ship's gun positions sit in fields 14–15 and 16–17. They are translated
                    // from the saved transform and not from the ship's, so they are in the same
                    // space as x and y.
                    gunPosX = data[start + 14];
                    gunPosY = data[start + 15];
                    // If the ship is not shooting, the gun points along the hull. Direction 3
                    // becomes index 12, which is rotation 3, variant 0.
                    dirOnTarget = dir*4;
                    if (shoot)
                    {
                        // This sets Global.Res1 and Res2, which are read next. It is called again
                        // for each gun because the target offset depends on the gun position.
                        CalcShootTargetPos(gunPosX, gunPosY);

                        int deltaX = Global.Res1 - gunPosX;
                        int deltaY = Global.Res2 - gunPosY;
                        dirOnTarget = FindClosestDir16(deltaX, deltaY);
                    }
                    // Drops the ship's rotation and the radar offset before the turret is placed.
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(gunPosX, gunPosY);

                    PaintTurret(dirOnTarget, shootTime);

                    gunPosX = data[start + 16];
                    gunPosY = data[start + 17];
                    dirOnTarget = dir*4;
                    if (shoot)
                    {
                        CalcShootTargetPos(gunPosX, gunPosY);

                        int deltaX = Global.Res1 - gunPosX;
                        int deltaY = Global.Res2 - gunPosY;
                        dirOnTarget = FindClosestDir16(deltaX, deltaY);
                    }
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(gunPosX, gunPosY);

                    PaintTurret(dirOnTarget, shootTime);
                }
            }
            break;
        case UNIT_TANK:
            {
                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dir = data[start + 13];
                    // The base uses the hull direction from field 13 before dir is replaced by the
                    // aim direction.
                    PaintTankBase(dir, Global.RoundFixed(data[start + 4]));

                    if (UnitShoots(start))
                    {
                        // The aim is taken from the unit position, since the tank gun sits at x,
                        // y.
                        CalcShootTargetPos(x, y);

                        int deltaX = Global.Res1 - x;
                        int deltaY = Global.Res2 - y;
                        dir = FindClosestDir16(deltaX, deltaY);

                        shootTime = (Time - bornTime) % 50;
                    }
                    // A 16-direction index splits into a rotation (index >> 2) and one of four
                    // sprites (index & 3). For example, 13 gives rotation 3 and the second sprite.
                    AnimPlayer.Rotate(dir >> 2);

                    switch (dir & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.MortarGunShoot1, shootTime); break;
                    case 1: AnimPlayer.Paint(AM.MortarGunShoot2, shootTime); break;
                    case 2: AnimPlayer.Paint(AM.MortarGunShoot3, shootTime); break;
                    case 3: AnimPlayer.Paint(AM.MortarGunShoot4, shootTime); break;
                    }
                }
            }
            break;
        case UNIT_ROCKET_TANK:
            {
                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dir = data[start + 13];
                    PaintTankBase(dir, Global.RoundFixed(data[start + 4]));

                    if (UnitShoots(start))
                    {
                        CalcShootTargetPos(x, y);

                        int deltaX = Global.Res1 - x;
                        int deltaY = Global.Res2 - y;
                        dir = FindClosestDir16(deltaX, deltaY);

                        shootTime = (Time - bornTime) % 50;
                    }
                    AnimPlayer.Rotate(dir >> 2);

                    switch (dir & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.RocketGunShoot1, shootTime); break;
                    case 1: AnimPlayer.Paint(AM.RocketGunShoot2, shootTime); break;
                    case 2: AnimPlayer.Paint(AM.RocketGunShoot3, shootTime); break;
                    case 3: AnimPlayer.Paint(AM.RocketGunShoot4, shootTime); break;
                    }
                }
            }
            break;
        case UNIT_MECH:
            {
                if (RectOverlapsRealViewport(AM.MechMove_VisBoxMinX + x, AM.MechMove_VisBoxMaxX + x,
                    AM.MechMove_VisBoxMinY + y, AM.MechMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.MechMove, Global.RoundFixed(data[start + 4]));

                    // The mech stores no direction, so an idle gun uses index 12, which is
                    // rotation 3 with the first sprite.
                    int dir = 12;
                    if (UnitShoots(start))
                    {
                        CalcShootTargetPos(x, y);

                        int deltaX = Global.Res1 - x;
                        int deltaY = Global.Res2 - y;
                        dir = FindClosestDir16(deltaX, deltaY);

                        shootTime = (Time - bornTime) % 50;
                    }
                    AnimPlayer.Rotate(dir >> 2);

                    switch (dir & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.MechGunShoot1, shootTime); break;
                    case 1: AnimPlayer.Paint(AM.MechGunShoot2, shootTime); break;
                    case 2: AnimPlayer.Paint(AM.MechGunShoot3, shootTime); break;
                    case 3: AnimPlayer.Paint(AM.MechGunShoot4, shootTime); break;
                    }
                }
            }
            break;
        case UNIT_MESSER:
            {
                if (RectOverlapsRealViewport(AM.MesserHull_VisBoxMinX + x, AM.MesserHull_VisBoxMaxX + x,
                    AM.MesserHull_VisBoxMinY + y, AM.MesserHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    // Field 13 and the limit 3 are given to CalcHullTime to choose the hull frame.
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.MesserHull, hullTime);
                    // The propeller offset is applied on top of the hull transform.
                    AnimPlayer.Translate(AM.MesserHull_PropPosX, AM.MesserHull_PropPosY);

                    // This keeps the propeller inside its rotate segment, looping every
                    // Prop_RotateDuration ticks after Prop_RotateStart.
                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_SWEEP_FORWARD:
            {
                if (RectOverlapsRealViewport(AM.SweepForwardHull_VisBoxMinX + x, AM.SweepForwardHull_VisBoxMaxX + x,
                    AM.SweepForwardHull_VisBoxMinY + y, AM.SweepForwardHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.SweepForwardHull, hullTime);
                    AnimPlayer.Translate(AM.SweepForwardHull_PropPosX, AM.SweepForwardHull_PropPosY);

                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_BIPLANE:
            {
                if (RectOverlapsRealViewport(AM.BiplaneHull_VisBoxMinX + x, AM.BiplaneHull_VisBoxMaxX + x,
                    AM.BiplaneHull_VisBoxMinY + y, AM.BiplaneHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.BiplaneHull, hullTime);
                    AnimPlayer.Translate(AM.BiplaneHull_PropPosX, AM.BiplaneHull_PropPosY);

                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_BIPLANE_KAM:
            {
                if (RectOverlapsRealViewport(AM.BiplaneKamHull_VisBoxMinX + x, AM.BiplaneKamHull_VisBoxMaxX + x,
                    AM.BiplaneKamHull_VisBoxMinY + y, AM.BiplaneKamHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.BiplaneKamHull, hullTime);
                    AnimPlayer.Translate(AM.BiplaneKamHull_PropPosX, AM.BiplaneKamHull_PropPosY);

                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_TWIN_BOOM:
            {
                if (RectOverlapsRealViewport(AM.TwinBoomHull_VisBoxMinX + x, AM.TwinBoomHull_VisBoxMaxX + x,
                    AM.TwinBoomHull_VisBoxMinY + y, AM.TwinBoomHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.TwinBoomHull, hullTime);
                }
            }
            break;
        case UNIT_GREEN_ALIEN:
            {
                if (RectOverlapsRealViewport(AM.GreenAlienHull_VisBoxMinX + x, AM.GreenAlienHull_VisBoxMaxX + x,
                    AM.GreenAlienHull_VisBoxMinY + y, AM.GreenAlienHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.GreenAlienHull, hullTime);
                }
            }
            break;
        case UNIT_RED_ALIEN:
            {
                if (RectOverlapsRealViewport(AM.RedAlienMove_VisBoxMinX + x, AM.RedAlienMove_VisBoxMaxX + x,
                    AM.RedAlienMove_VisBoxMinY + y, AM.RedAlienMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.RedAlienMove, Time - bornTime);
                }
            }
            break;
        case UNIT_QUAD_MINE_LAYER:
            {
                if (RectOverlapsRealViewport(AM.QuadMineMove_VisBoxMinX + x, AM.QuadMineMove_VisBoxMaxX + x,
                    AM.QuadMineMove_VisBoxMinY + y, AM.QuadMineMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.QuadMineMove, Time - bornTime);
                }
            }
            break;
        case UNIT_TRI_MINE_LAYER:
            {
                if (RectOverlapsRealViewport(AM.TriMineMove_VisBoxMinX + x, AM.TriMineMove_VisBoxMaxX + x,
                    AM.TriMineMove_VisBoxMinY + y, AM.TriMineMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.TriMineMove, Time - bornTime);
                }
            }
            break;
        case UNIT_DIRIGIBLE:
            {
                if (RectOverlapsRealViewport(AM.DirigibleMove_VisBoxMinX + x, AM.DirigibleMove_VisBoxMaxX + x,
                    AM.DirigibleMove_VisBoxMinY + y, AM.DirigibleMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    AnimPlayer.Rotate(data[start + 13]); // Direction

                    AnimPlayer.Paint(AM.DirigibleMove, Time - bornTime);
                }
            }
            break;
        case UNIT_TRUCK:
            {
                if (RectOverlapsRealViewport(AM.TruckMove1_VisBoxMinX + x, AM.TruckMove1_VisBoxMaxX + x,
                    AM.TruckMove1_VisBoxMinY + y, AM.TruckMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dirAndCrash = data[start + 13];
                    AnimPlayer.Rotate(dirAndCrash >> 1);

                    // Field 22 drives both the move animation and the wheel spin. The wheels
                    // therefore turn only as far as the truck has moved.
                    int movePtsTime = data[start + 22];

                    switch (dirAndCrash & 1)
                    {
                    case 0:
                        // The wheel node's time is overridden only for this paint, and
                        // ResetNodeParams clears it so the override does not carry into later
                        // units. The second variant has no such override.
                        AnimPlayer.SetNodeTime(AM.TruckMove1_Wheels, AM.TruckMove1_WheelsRotateStart + movePtsTime % AM.TruckMove1_WheelsRotateDuration);
                        AnimPlayer.Paint(AM.TruckMove1, movePtsTime);
                        AnimPlayer.ResetNodeParams();
                        break;
                    case 1:
                        AnimPlayer.Paint(AM.TruckMove2, movePtsTime);
                        break;
                    }
                }
            }
            break;
        }
    }
    // No case changes start, so this is the only place the loop advances.
    start = next;
}

// Restores the transform saved at entry, after both passes.
AnimPlayer.RestoreTransform();
    }

static void  PaintTankBase(int DirIndex, int Time )
    {
    AnimPlayer.SaveTransform();
    // The upper bits of DirIndex pick the rotation and the low two bits pick one of four move
    // animations. DirIndex 6 gives Rotate(1) and TankBaseMove3.
    AnimPlayer.Rotate( DirIndex >> 2 );
    switch ( DirIndex & 3 )
       {
       case 0: AnimPlayer.Paint( AM.TankBaseMove1, Time ); break;
       case 1: AnimPlayer.Paint( AM.TankBaseMove2, Time ); break;
       case 2: AnimPlayer.Paint( AM.TankBaseMove3, Time ); break;
       case 3: AnimPlayer.Paint( AM.TankBaseMove4, Time ); break;
       }
    AnimPlayer.RestoreTransform();
    }

static void PaintRedAlien( int x, int y, int DirIndex )
    {
    AnimPlayer.SaveTransform();
    AnimPlayer.Translate( x, y );
    AnimPlayer.Rotate( DirIndex - 3 );
    AnimPlayer.Paint( AM.RedAlienMove, Time );
    AnimPlayer.RestoreTransform();
    }
   
   static void PaintUnitScraps(int Start, int End)
    {
    int i;
    int ScrapsHeadRef;

    for ( i = Start; i < End; )
       {
       // The next record index is taken before the check, so skipped units still advance the walk.
       int next = CalcUnitEnd( i, Data[ i + 0 ] );
       // only units still in play that own a scraps list
       if ( Data[ i + 1 ] != -1 && ( ScrapsHeadRef = Data[ i + 12 ] ) != -1 )
          {
          PaintScraps( ScrapsHeadRef, Data[ i + 7 ], Data[ i + 8 ] );
          }
    
       i = next;
       }
    }
   
   /**
    * The arguments are ordered MinX, MaxX, MinY, MaxY, not as x/y pairs. Stored boxes use the same
    * four-slot order.
    */
   static void     PaintABox( int MinX, int MaxX, int MinY, int MaxY )
      {
      PaintLine( MaxX, MaxY, MinX, MaxY );
      PaintLine( MinX, MaxY, MinX, MinY );      
      PaintLine( MinX, MinY, MaxX, MinY );
      PaintLine( MaxX, MinY, MaxX, MaxY );
      }

static void     PaintABox(int BoxX)
    {
    PaintABox( Data[ BoxX + 0 ], Data[ BoxX + 1 ], Data[ BoxX + 2 ], Data[ BoxX + 3 ] );
    }
    
static void     PaintABoxWithCross(int MinX, int MaxX, int MinY, int MaxY)
   {
   PaintABox( MinX, MaxX, MinY, MaxY );
   PaintLine( MaxX, MaxY, MinX, MinY );      
   PaintLine( MinX, MaxY, MaxX, MinY );
   }

static void     PaintCircle(int X, int Y, int Radius)
  {
  int X2 = X + Radius;
  int Y2 = Y;
  int X3;
  int Y3;

  // The first vertex is (X + Radius, Y). Each step joins the previous vertex to the one built from
  // Res1 and Res2 as set by CalcRadialVec(r), giving 64 chords.
  for ( int r = 1; r <= 64; r++ )
     {
     CalcRadialVec( r );

     X3 = X + Global.RoundFixed( Global.Res1 * Radius );
     Y3 = Y + Global.RoundFixed( Global.Res2 * Radius );
     PaintLine( X2, Y2, X3, Y3 );
     X2 = X3;
     Y2 = Y3;
     }
  }
  
static void     PaintLine(int x1, int y1, int x2, int y2)
    {
    // Map y grows upward and screen y downward, so y is mirrored against Graphics2DMaxY and x is
    // shifted by Graphics2DMinX. With MinX 100 and MaxY 500, map point (130, 480) lands at screen
    // (30, 20).
    Global.Graphics2D.drawLine( x1 - Graphics2DMinX, Graphics2DMaxY - y1, x2 - Graphics2DMinX, Graphics2DMaxY - y2 );
    }

static boolean  HasGoalUnits()
   {
   return GoalUnitRefsStart < GoalUnitRefsEnd;
   }

static int      NumGoalUnits()
   {
   return GoalUnitRefsEnd - GoalUnitRefsStart;
   }

/**
 * Counts goal units still in play whose slot 10 is at or below zero. Units with -1 in slot 1 are
 * counted neither here nor framed below.
 */
static int      NumDestroyedGoalUnits()
   {
   int i;
   int count = 0;
   for ( i = GoalUnitRefsStart; i < GoalUnitRefsEnd; i++ )
       {
       // Each entry in the goal range is the start index of a unit record, not a unit itself.
       int UnitStart = Data[ i ];
       if ( Data[ UnitStart + 1 ] != -1 )
          {
          if ( Data[ UnitStart + 10 ] <= 0 )
             {
             count++;
             }
          }
       }
    return count;      
   }

    static void     PaintGoalUnitFrames()
    {
    for ( int i = GoalUnitRefsStart; i < GoalUnitRefsEnd; i++ )
       {
       int UnitStart = Data[ i ];

       // This is the exact complement of the destroyed test above, so a goal unit is either
       // counted or framed, never both.
       if ( ( Data[ UnitStart + 1  ] == -1         ) ||
              ( Data[ UnitStart + 10 ] <= 0          ) )
          {
          continue;
          }

       // Bounds are reset to the extremes for each unit so the first box sets them outright.
       Global.Res1 = Integer.MAX_VALUE; // minX
       Global.Res2 = Integer.MIN_VALUE; // maxX
       Global.Res3 = Integer.MAX_VALUE; // minY
       Global.Res4 = Integer.MIN_VALUE; // maxY

       // Maps unit type to the slot offset of each box it carries. Some types merge two boxes into
       // one frame.
       switch ( Data[ UnitStart + 0 ] )
          {
          case 0:
          case 1:
          case 3:
          case 4:
          case 16:
             ExpandBoundsWithRBox( UnitStart + 14 );
          break;

          case 2:
             ExpandBoundsWithABox( UnitStart + 18 );
          break;

          case 5:
          case 12:
          case 14:
             ExpandBoundsWithABox( UnitStart + 13 );
          break;

          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
             ExpandBoundsWithABox( UnitStart + 14 );
             ExpandBoundsWithABox( UnitStart + 18 );
             break;

          case 11:
          case 15:
             ExpandBoundsWithABox( UnitStart + 14 );
          break;

          case 13:
             ExpandBoundsWithABox( UnitStart + 13 );
             ExpandBoundsWithABox( UnitStart + 17 );
             break;

          default:
             break;
          }

       // The margin pushes every side outward so the frame clears the unit's boxes.
       Global.Res1 -= AM.GoalUnitFrameMargin;
       Global.Res2 += AM.GoalUnitFrameMargin;
       Global.Res3 -= AM.GoalUnitFrameMargin;
       Global.Res4 += AM.GoalUnitFrameMargin;
       PaintGoalFrame( Global.Res1, Global.Res2, Global.Res3, Global.Res4 );
       }
    }

static void     ExpandBoundsWithABox(int BoxX)
   {
   Global.Res1 = Math.min( Global.Res1, Data[ BoxX + 0 ] ); // minX
   Global.Res2 = Math.max( Global.Res2, Data[ BoxX + 1 ] ); // maxX
   Global.Res3 = Math.min( Global.Res3, Data[ BoxX + 2 ] ); // minY
   Global.Res4 = Math.max( Global.Res4, Data[ BoxX + 3 ] ); // maxY
   }

   static void PaintGoalFrame(int MinX, int MaxX, int MinY, int MaxY)
    {
    int CornerTime;
    int ArrowTime;

    // Frame parts run on the GUI clock, not the map Time used for units.
    ArrowTime = CornerTime = Game.GUITime;
    AnimPlayer.SaveTransform();

    // Each part starts again from the saved transform so translations never accumulate. Corners go
    // clockwise from top right with rotations 1, 2, 3 and none.
    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MaxX,               MaxY               );
    AnimPlayer.Rotate(        1                                      );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MinX,               MaxY               );
    AnimPlayer.Rotate(        2                                      );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MinX,               MinY               );
    AnimPlayer.Rotate(        3                                      );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );
    
    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MaxX,               MinY               );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );

    AnimPlayer.CopySavedTransform();
    // Arrows sit at side midpoints, and >> 1 floors the sum. MinY 10 and MaxY 31 give 20.
    AnimPlayer.Translate(     MaxX,               ( MinY + MaxY) >> 1); 
    AnimPlayer.Paint(         Anim.GoalFrameArrow,           ArrowTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     ( MaxX + MinX) >> 1, MaxY               ); 
    AnimPlayer.Rotate(        1                                      );
    AnimPlayer.Paint(         Anim.GoalFrameArrow,           ArrowTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MinX,               ( MinY + MaxY) >> 1); 
    AnimPlayer.Rotate(        2                                      );
    AnimPlayer.Paint(         Anim.GoalFrameArrow,             ArrowTime         );
    
    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     ( MaxX + MinX) >> 1, MinY               ); 
    AnimPlayer.Rotate(        3                                      );
    AnimPlayer.Paint(         Anim.GoalFrameArrow,           ArrowTime         );
    
    AnimPlayer.RestoreTransform();
    } 

/**
 * Marks each unit type's animations at most once, however many units share that type. Shared sets
 * such as Prop and the tank base may still be marked by several types.
 */
static void  MarkAnimsForUnits()
   {
   int unitInfo ;
   int Type;
   boolean Batiskaf;
   boolean Dassboat;
   boolean Ship;
   boolean Tank;
   boolean Rocket;
   boolean Mech;
   boolean Messer;
   boolean Sweep;
   boolean Biplane;
   boolean BiplaneKam;
   boolean TwinBoom;
   boolean GreenAlien;
   boolean RedAlien;
   boolean QuadMine;
   boolean TriMine;
   boolean Dirigible;
   boolean Truck;

   unitInfo = Units1Start;
   Batiskaf = false;
   Dassboat = false;
   Ship = false;
   Tank = false;
   Rocket = false;
   Mech = false;
   Messer = false;
   Sweep = false;
   Biplane =   false;
   BiplaneKam = false;
   TwinBoom = false;
   GreenAlien = false;
   RedAlien = false;
   QuadMine = false;
   TriMine = false;
   Dirigible = false;
   Truck = false;
   
   while ( unitInfo < UnitsEnd )
      {
      Type = Data[ unitInfo + 0 ];
      // The walk advances before the switch, so unknown types also move on to the next record.
      unitInfo = CalcUnitEnd( unitInfo, Type );
      switch ( Type )
         {
         case 0:
           if ( ! Batiskaf )
             {
             AnimPlayer.Mark( AM.BatiskafMove1,         15 );
             AnimPlayer.Mark( AM.BatiskafMove2,         15 );
             AnimPlayer.Mark( AM.BatiskafMove3,         15 );
             AnimPlayer.Mark( AM.BatiskafMove4,         15 );

             AnimPlayer.Mark( AM.BatiskafDead1,         15 );
             AnimPlayer.Mark( AM.BatiskafDead2,         15 );
             AnimPlayer.Mark( AM.BatiskafDead3,         15 );
             AnimPlayer.Mark( AM.BatiskafDead4,         15 );

             Batiskaf = true;
             }
           break;
       
         case 1:
           if ( ! Dassboat )
             {
             AnimPlayer.Mark( AM.DassboatMove1,         15 );
             AnimPlayer.Mark( AM.DassboatMove2,         15 );
             AnimPlayer.Mark( AM.DassboatMove3,         15 );
             AnimPlayer.Mark( AM.DassboatMove4,         15 );

             AnimPlayer.Mark( AM.DassboatDead1,         15 );
             AnimPlayer.Mark( AM.DassboatDead2,         15 );
             AnimPlayer.Mark( AM.DassboatDead3,         15 );
             AnimPlayer.Mark( AM.DassboatDead4,         15 );

             Dassboat = true;
             }
           break;
        
         case 2:
           if ( ! Ship )
             {
             AnimPlayer.Mark( AM.ShipNormal,               15 );
             AnimPlayer.Mark( AM.ShipDead,                 15 );
             AnimPlayer.Mark( AM.Radar,                    15 );
             MarkAnimsForTurret();
             Ship = true;
             }
           break;
           
         case 3:
           if ( ! Tank )
             {
             MarkAnimsForTankBase();
             MarkAnimsForMortarGun();
             Tank = true;
             }
           break;
            
         case 4:
           if ( ! Rocket )
             {
             MarkAnimsForTankBase();

             AnimPlayer.Mark( AM.RocketGunShoot1,       15 );
             AnimPlayer.Mark( AM.RocketGunShoot2,       15 );
             AnimPlayer.Mark( AM.RocketGunShoot3,       15 );
             AnimPlayer.Mark( AM.RocketGunShoot4,       15 );
             Rocket = true;
             }
           break;

         case 5:
           if ( ! Mech )
             {
             AnimPlayer.Mark( AM.MechMove,              1  );
             
             AnimPlayer.Mark( AM.MechGunShoot1,         15 );
             AnimPlayer.Mark( AM.MechGunShoot2,         15 );
             AnimPlayer.Mark( AM.MechGunShoot3,         15 );
             AnimPlayer.Mark( AM.MechGunShoot4,         15 );
             Mech = true;
             }
           break;
           
         case 6:
           if ( ! Messer )
             {
             AnimPlayer.Mark( AM.MesserHull,             1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.MesserShadow,           1  );
             Messer = true;
             }
           break;
           
         case 7:
           if ( ! Sweep )
             {
             AnimPlayer.Mark( AM.SweepForwardHull,       1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.SweepForwardShadow,     1  );
             Sweep = true;
             }
           break;
           
         case 8:
           if ( ! Biplane )
             {
             AnimPlayer.Mark( AM.BiplaneHull,            1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.BiplaneShadow,          1  );
             Biplane = true;
             }
           break;
           
         case 9:
           if ( ! BiplaneKam )
             {
             AnimPlayer.Mark( AM.BiplaneKamHull,         1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.BiplaneKamShadow,       1  );
             BiplaneKam = true;
             }
           break;
            
         case 10:
           if ( ! TwinBoom )
             {
             AnimPlayer.Mark( AM.TwinBoomHull,            1  );
             AnimPlayer.Mark( AM.TwinBoomShadow,          1  );
             TwinBoom = true;
             }
           break;

         case 11:
           if ( ! GreenAlien )
             {
             AnimPlayer.Mark( AM.GreenAlienHull,         1  );
             AnimPlayer.Mark( AM.GreenAlienShadow,       1  );
             GreenAlien = true;
             }
           break;

         case 13:
           if ( ! QuadMine )
             {
             AnimPlayer.Mark( AM.QuadMineMove,           1  );
             AnimPlayer.Mark( AM.QuadMineShadow,         1  );
             QuadMine = true;
             }
           break;
         
         case 14:
           if ( ! TriMine )
             {
             AnimPlayer.Mark( AM.TriMineMove,            1  );
             AnimPlayer.Mark( AM.TriMineShadow,          1  );
             TriMine = true;
             }
           break;
         
         case 12:
           if ( ! RedAlien )
             {
             AnimPlayer.Mark( AM.RedAlienMove,           1  );
             AnimPlayer.Mark( AM.RedAlienShadow,         1  );
             RedAlien = true;
             }
           break;
           
         case 15:
           if ( ! Dirigible )
             {
             AnimPlayer.Mark( AM.DirigibleMove,          15 );
             AnimPlayer.Mark( AM.DirigibleShadow,        15 );
             Dirigible = true;
             }
           break;

         case 16:
           if ( ! Truck )
             {
             AnimPlayer.Mark( AM.TruckMove1,           15 );
             AnimPlayer.Mark( AM.TruckMove2,           15 );

             AnimPlayer.Mark( AM.TruckDead1,           15 );
             AnimPlayer.Mark( AM.TruckDead2,           15 );
             Truck = true;
             }
           break;

         default:
            break;
         }
      }
   // Frame animations are marked only when goal units exist, matching what PaintGoalUnitFrames
   // draws.
   if ( Map.HasGoalUnits() )
      {
      AnimPlayer.Mark(  Anim.GoalFrameCorner, 15  );
      AnimPlayer.Mark(  Anim.GoalFrameArrow, 15  );
      }
   }

static void MarkAnimsForTankBase()
   {
   AnimPlayer.Mark( AM.TankBaseMove1,      15 );
   AnimPlayer.Mark( AM.TankBaseMove2,      15 );
   AnimPlayer.Mark( AM.TankBaseMove3,      15 );
   AnimPlayer.Mark( AM.TankBaseMove4,      15 );
   }

/**
 * Reads train records from the stream in order. The header is two unsigned shorts, and each car is
 * a type byte. Slot 0 of a train holds the absolute index where its record ends.
 */
static void InitTrains()
   {
   int i;
   int chunk;
   int type;

   i = TrainsStart;
   
   while ( i < TrainsEnd )
      {   
      chunk = Global.ReadUnsignedShort();
      
      Data[ i + 0 ] = chunk;
      // -1 means not yet activated; ActivateTrain stores Time here.
      Data[ i + 1 ] = -1;
      Data[ i + 2 ] = Global.ReadUnsignedShort();      
      
      // The train header takes 7 slots, and cars follow up to the stored end.
      i += 7;

      while ( i < chunk )
         {
         type = Global.ReadUnsignedByte();
         Data[ i + 0 ] = type;
         
         switch ( type )
            {
            case 0:
            case 1:
               i += 3;
               break;
            case 2:
               // A car's scraps head starts empty so later FreeScraps calls see no list.
               Data[ i + 10 ] = -1;
               i += 11;
               break;
            case 3:
               Data[ i + 9 ] = -1;
               i += 10;
               break;
            default:
               // unknown car type: the next byte is read into the same slot
               break;
            }
         }
      // The next train always starts at the stored end, even if the cars filled fewer slots.
      i = chunk;
      }
   }

/**
 * Walks the cars with the same layout as InitTrains: types 0 and 1 take 3 slots, type 2 takes 11
 * and type 3 takes 10.
 */
static void ActivateTrain(int trainRef)
    {
       int trainSubchunk;
       int    ScrapsHead;
       int    NumWeakEnemiesAdd;

       Data[ trainRef + 1 ] = Time; // Train_ActivationTime;
       Data[ trainRef + 3 ] = 0;
       Data[ trainRef + 4 ] = Script.Train_fSpeed;      
       // The path reference read into slot 2 at load picks the starting marker.
       Data[ trainRef + 5 ] =     GetFirstPathMarkerOffset( Data[ trainRef + 2 ] );

       for ( trainSubchunk = trainRef + 7; trainSubchunk < Data[ trainRef + 0 ]; )
           {
           switch ( Data[ trainSubchunk + 0 ] ) 
              {
              case 0:
              case 1:
                 trainSubchunk += 3;
                 // Types 0 and 1 skip the weak-enemy increment through continue.
                 continue;
              case 2:
                 Data[ trainSubchunk + 3 ] = 120;
                 ScrapsHead = Data[ trainSubchunk + 10 ];
                 // Any scraps left on the car are released, and the head is cleared so the list is
                 // not freed twice.
                 FreeScraps( ScrapsHead );
                 Data[ trainSubchunk + 10 ] = -1;
                 NumWeakEnemiesAdd = 1;
                 trainSubchunk += 11;
                 break;
              case 3:
                 Data[ trainSubchunk + 5 ] = 30;
                 Data[ trainSubchunk + 8 ] = 30;
                 ScrapsHead = Data[ trainSubchunk + 9 ];
                 FreeScraps( ScrapsHead );
                 Data[ trainSubchunk + 9 ] = -1;
                 NumWeakEnemiesAdd = 2;
                 trainSubchunk += 10;
                 break;
           default:
              continue;
           }

       // Type 2 cars add 1 and type 3 cars add 2. A train with cars 0, 2 and 3 adds 3.
       NumWeakEnemies += NumWeakEnemiesAdd;

       }
    }

// Trains (update, reset, paint, scraps, collision and anim marking) and the thing table setup.
// Members used here but declared elsewhere in Map:
//   static void CalcShootTargetPos(int GunPosX, int GunPosY)
//   static int GetPathLen(int PathOffset)
//   static void CalcPathPoint(int PathOffset, int fDisp)
//   static void BeginNewBullet()
//   static void NewBullet_SetType(int Type)
//   static void NewBullet_SetDamage(int Damage)
//   static void NewBullet_SetPos(int x, int y)
//   static void NewBullet_SetVel(int fx, int fy)
//   static void EndNewBullet()
//   static boolean YieldCollABox(int BoxStart)
//   static boolean YieldCollABox(int BoxMinX, int BoxMaxX, int BoxMinY, int BoxMaxY)
//   static void EndHandleColl()
//   static boolean ExitEnumCollGeom()
//   static void PaintFireHole()
//   static void SetTurretBullet1Pos(int TurretPosX, int TurretPosY, int TurretDirIndex)
//   static void SetTurretBullet2Pos(int TurretPosX, int TurretPosY, int TurretDirIndex)
//   static void PaintTurret(int TurretDirIndex, int ShootTime)
//   static void MarkAnimsForTurret()
//   static void GetMortarGunBulletsPos(int PosX, int PosY, int DirIndex)
//   static void MarkAnimsForMortarGun()
//   static void FreeScraps(int ScrapsHeadIndex)
//   static int AddDebris(int ScrapsHeadIndex, int RelPosX, int RelPosY)
//   static int AddDeathScraps(int ScrapsHeadIndex, int RelPosX, int RelPosY)
//   static int UpdateScraps(int ScrapsHeadIndex)
//   static void PaintScraps(int ScrapsHeadIndex, int OwnerPosX, int OwnerPosY)
//   static int FindClosestDir4(int x, int y)
//   static int FindClosestDir16(int x, int y)
//   static void CalcVel16(int DirIndex, int fSpeed)
//   static void CalcVel(int DirX, int DirY, int fSpeed)
//   static void ReadBuilding(int BuildingStart, int Health)
//   static int CalcThingEnd(int ThingStart, int ThingType)
//   static void HandleWeakEnemyDeath(int Score)
//   PaintMortarGun, SetABox, UnpackPathMarker
    // Train layout: +0 next train, +1 creation time (-1 if inactive), +2 path offset, +3 position,
    // +4 velocity, +5 path marker index, +6 rotation, +7 cars.
    // Car types: 0 head, 1 turret car without turrets, 2 tank car, 3 turret car with two turrets.
    // Head / plain turret car (3): +0 type, +1 pos x, +2 pos y.
    // Turret car (10): +3/+4 turret 1 pos, +5 turret 1 health, +6/+7 turret 2 pos, +8 turret 2 health, +9 scraps.
    // Tank car (11): +3 health, +4 collision box, +8/+9 tank pos, +10 scraps.

    // update
    static void UpdateTrains() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            int CreationTime = Data[i + 1];
            if (CreationTime != -1)
            {
                int Pos = Data[i + 3];
                // On the creation tick the train stays put, but the firing checks below still see
                // an elapsed time of 0. Since 0 % 50 and 0 % 60 are both 0, armed cars fire on
                // their first update.
                if (Time - CreationTime != 0) // don't move on 1st update
                {
                    int Vel = Data[i + 4];
                    if (SlowMoMode)
                        Vel /= 5;
                    Pos += Vel;
                    Data[i + 3] = Pos;
                }

                int PathOffs = Data[i + 2];
                // At or beyond the path end the train is deactivated, and nothing else about it is
                // updated this tick.
                if (Pos >= GetPathLen(PathOffs))
                    ResetTrain(i);
                else
                {
                    // apply the path markers passed so far
                    int PathMarkerIdx;
                    int NextPathMarkerIdx;
                    // Markers form a chain through Global.Res1 that ends at index 0. The walk
                    // stops at the first marker the train hasn't reached, and +5 keeps that index
                    // so the next update resumes there. Markers must therefore be chained in order
                    // of position.
                    for (PathMarkerIdx = Data[i + 5]; PathMarkerIdx != 0; PathMarkerIdx = NextPathMarkerIdx)
                    {
                        UnpackPathMarker(PathOffs, PathMarkerIdx);
                        NextPathMarkerIdx = Global.Res1;
                        int MarkerType = Global.Res2;
                        if (Pos < Global.Res3) // not active yet
                            break;
                        if (MarkerType == 2) // new velocity
                            Data[i + 4] = Global.Res4;
                    }
                    Data[i + 5] = PathMarkerIdx;

                    // compute train rotation
                    CalcPathPoint(PathOffs, Pos); int PosX = Global.Res1; int PosY = Global.Res2;
                    // Global.Res3/Res4 from CalcPathPoint give the path direction, snapped here to
                    // one of 4 rotations. PaintTrains repeats the Rot - 1 passed to Rotate, so
                    // painted cars line up with the positions stored here.
                    int Rot = FindClosestDir4(Global.Res3, Global.Res4);
                    Data[i + 6] = Rot;

                    int FirstCar = i + 7;
                    // Cars are stacked toward negative local y. Each car steps back by its cell's
                    // max y, is placed there, then steps on by its min y to reach its far edge.
                    // For instance, with cells spanning -15..5, the first car sits at -5 and the
                    // second at -25.
                    int y = 0;
                    int i2 = FirstCar;
                    // Every car type must be 0 to 3, because any other value leaves i2 unchanged
                    // and the loop never ends. The same holds for the other car walks below.
                    while (i2 < NextTrain)
                    {
                        int Type = Data[i2 + 0];
                        switch (Type)
                        {
                            case 0: y -= AM.HeadCar_CellMaxY; break;
                            case 1: y -= AM.TurretCar_CellMaxY; break;
                            case 2: y -= AM.TankCar_CellMaxY; break;
                            case 3: y -= AM.TurretCar_CellMaxY; break;
                        }

                        // update position
                        AnimPlayer.SetPos(PosX, PosY);
                        AnimPlayer.Rotate(Rot - 1);
                        AnimPlayer.Translate(0, y);
                        if (i2 != FirstCar) // all but the first car shake
                        {
                            int Train_ShakePeriod = AM.Train_ShakePeriod;
                            int yRound = Global.RoundFixed(Pos) + y;
                            // Rounds yRound to the nearest multiple of the shake period, adding or
                            // subtracting half a period by sign because Java division truncates
                            // toward zero. The car then shakes while it lies within
                            // Train_MaxShakeDist of that multiple. With a period of 10, 23 rounds
                            // to 20 and -23 rounds to -20, both 3 away.
                            if (Math.abs(yRound - (yRound >= 0 ? (yRound + (Train_ShakePeriod >> 1)) / Train_ShakePeriod : (yRound - (Train_ShakePeriod >> 1)) / Train_ShakePeriod) * Train_ShakePeriod) <= AM.Train_MaxShakeDist)
                                AnimPlayer.Translate(0, AM.Train_ShakeAmount);
                        }
                        // The car origin is read before the tank offset is applied, because the
                        // tank transform below builds on the car's transform. Painting, debris and
                        // scraps offsets are all measured from the origin stored at +1/+2.
                        AnimPlayer.GetPos();
                        Data[i2 + 1] = Global.Res1;
                        Data[i2 + 2] = Global.Res2;

                        switch (Type)
                        {
                            case 0:
                                i2 += 3;
                                y += AM.HeadCar_CellMinY;
                                break;

                            case 1:
                                i2 += 3;
                                y += AM.TurretCar_CellMinY;
                                break;

                            case 2:
                            {
                                // update tank position
                                AnimPlayer.Translate(AM.TankCar_TankPosX, AM.TankCar_TankPosY);
                                AnimPlayer.Rotate(3);
                                // The box is refreshed only while the tank lives. A dead tank's
                                // box is never tested, because the collision walk checks health
                                // first.
                                boolean TankAlive = Data[i2 + 3] > 0;
                                if (TankAlive)
                                {
                                    AnimPlayer.TransformRect(AM.TankBaseMove1_CollisionBoxMinX, AM.TankBaseMove1_CollisionBoxMaxX, AM.TankBaseMove1_CollisionBoxMinY, AM.TankBaseMove1_CollisionBoxMaxY);
                                    SetABox(i2 + 4, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                }
                                AnimPlayer.GetPos(); int TankPosX = Global.Res1; int TankPosY = Global.Res2;
                                Data[i2 + 8] = TankPosX;
                                Data[i2 + 9] = TankPosY;

                                // shoot
                                if (PlayMode != 2 && TankAlive && (Time - CreationTime) % 50 == 0)
                                {
                                    CalcShootTargetPos(TankPosX, TankPosY);
                                    int ShootDirIndex = FindClosestDir16(Global.Res1 - TankPosX, Global.Res2 - TankPosY);
                                    CalcVel16(ShootDirIndex, Script.MortarTank_fBulletSpeed); int BulletVelX = Global.Res1; int BulletVelY = Global.Res2;
                                    // Both bullets share one velocity and leave from the two
                                    // positions GetMortarGunBulletsPos returns.
                                    GetMortarGunBulletsPos(TankPosX, TankPosY, ShootDirIndex); int BulletPos1X = Global.Res1; int BulletPos1Y = Global.Res2; int BulletPos2X = Global.Res3; int BulletPos2Y = Global.Res4;

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(20);
                                    NewBullet_SetPos(BulletPos1X, BulletPos1Y);
                                    NewBullet_SetVel(BulletVelX, BulletVelY);
                                    EndNewBullet();

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(20);
                                    NewBullet_SetPos(BulletPos2X, BulletPos2Y);
                                    NewBullet_SetVel(BulletVelX, BulletVelY);
                                    EndNewBullet();
                                }

                                // update the scraps
                                Data[i2 + 10] = UpdateScraps(Data[i2 + 10]);

                                i2 += 11;
                                y += AM.TankCar_CellMinY;
                                break;
                            }

                            case 3:
                            {
                                // compute turret positions
                                AnimPlayer.TransformPoint(AM.TurretCar_Turret1PosX, AM.TurretCar_Turret1PosY); int Turret1PosX = Global.Res1; int Turret1PosY = Global.Res2;
                                Data[i2 + 3] = Turret1PosX;
                                Data[i2 + 4] = Turret1PosY;
                                AnimPlayer.TransformPoint(AM.TurretCar_Turret2PosX, AM.TurretCar_Turret2PosY); int Turret2PosX = Global.Res1; int Turret2PosY = Global.Res2;
                                Data[i2 + 6] = Turret2PosX;
                                Data[i2 + 7] = Turret2PosY;

                                // shoot
                                if (PlayMode != 2 && (Time - CreationTime) % 60 == 0)
                                {
                                    // A turret with health 0 or below stays silent. Each live
                                    // turret fires two bullets, one from each barrel position.
                                    if (Data[i2 + 5] > 0)
                                    {
                                        CalcShootTargetPos(Turret1PosX, Turret1PosY); int TargetPosX = Global.Res1; int TargetPosY = Global.Res2;
                                        int ShootDirX = TargetPosX - Turret1PosX;
                                        int ShootDirY = TargetPosY - Turret1PosY;

                                        // we need direction id to perform animation
                                        int ShootDirIndex = FindClosestDir16(ShootDirX, ShootDirY);

                                        // apply speed
                                        CalcVel(ShootDirX, ShootDirY, Script.TurretCar_fBulletSpeed); int BulletVelX = Global.Res1; int BulletVelY = Global.Res2;

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet1Pos(Turret1PosX, Turret1PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet2Pos(Turret1PosX, Turret1PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();
                                    }

                                    if (Data[i2 + 8] > 0)
                                    {
                                        CalcShootTargetPos(Turret2PosX, Turret2PosY); int TargetPosX = Global.Res1; int TargetPosY = Global.Res2;
                                        int ShootDirX = TargetPosX - Turret2PosX;
                                        int ShootDirY = TargetPosY - Turret2PosY;

                                        // we need direction id to perform animation
                                        int ShootDirIndex = FindClosestDir16(ShootDirX, ShootDirY);

                                        // apply speed
                                        CalcVel(ShootDirX, ShootDirY, Script.TurretCar_fBulletSpeed); int BulletVelX = Global.Res1; int BulletVelY = Global.Res2;

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet1Pos(Turret2PosX, Turret2PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet2Pos(Turret2PosX, Turret2PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();
                                    }
                                }

                                // update the scraps
                                Data[i2 + 9] = UpdateScraps(Data[i2 + 9]);

                                i2 += 10;
                                y += AM.TurretCar_CellMinY;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    static void ResetTrain(int TrainStart) {
        // -1 in +1 marks the train inactive, and every train walk skips it. After freeing, the
        // scraps heads are set to -1, which PaintTrainScraps treats as having no list.
        Data[TrainStart + 1] = -1;
        // +0 holds the start of the next train, so it is also the end of this one.
        int TrainEnd = Data[TrainStart + 0];
        int i = TrainStart + 7;
        while (i < TrainEnd)
        {
            int Type = Data[i + 0];
            switch (Type)
            {
                case 0:
                case 1:
                    i += 3;
                    break;
                case 2:
                    FreeScraps(Data[i + 10]); Data[i + 10] = -1;
                    i += 11;
                    break;
                case 3:
                    FreeScraps(Data[i + 9]); Data[i + 9] = -1;
                    i += 10;
                    break;
            }
        }
    }

    // paint
    static void PaintTrains() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            int CreationTime = Data[i + 1];
            if (CreationTime != -1)
            {
                int rot = Data[i + 6];
                int i2 = i + 7;
                while (i2 < NextTrain)
                {
                    int Type = Data[i2 + 0];

                    AnimPlayer.SaveTransform();
                    AnimPlayer.Translate(Data[i2 + 1], Data[i2 + 2]);
                    AnimPlayer.Rotate(rot - 1);
                    switch (Type)
                    {
                        case 0: AnimPlayer.Paint(AM.HeadCar, Time - CreationTime); break;
                        case 1: AnimPlayer.Paint(AM.TurretCar, Time - CreationTime); break;
                        case 2:
                            AnimPlayer.Paint(AM.TankCar, Time - CreationTime);
                            // Repeats the tank offset and Rotate(3) from UpdateTrains, so the base
                            // is drawn where its collision box was placed.
                            AnimPlayer.Translate(AM.TankCar_TankPosX, AM.TankCar_TankPosY); AnimPlayer.Rotate(3); AnimPlayer.Paint(AM.TankBaseMove1, 0);
                            break;
                        case 3: AnimPlayer.Paint(AM.TurretCar, Time - CreationTime); break;
                    }
                    AnimPlayer.RestoreTransform();

                    switch (Type)
                    {
                        case 0:
                        case 1:
                            i2 += 3;
                            break;

                        case 2:
                        {
                            // paint mortar gun at tank pos
                            AnimPlayer.SaveTransform();
                            int TankPosX = Data[i2 + 8];
                            int TankPosY = Data[i2 + 9];
                            AnimPlayer.Translate(TankPosX, TankPosY);
                            if (Data[i2 + 3] > 0)
                            {
                                int DirIndex;
                                int ShootTime = 1000;
                                // In demo playback the gun faces along the train: rot * 4 maps the
                                // 4-step rotation to the 16-step index, so rot 1 gives 4. A
                                // ShootTime of 1000 lies outside the 0..49 range the modulo gives.
                                if (PlayMode == 2)
                                    DirIndex = rot * 4;
                                else
                                {
                                    CalcShootTargetPos(TankPosX, TankPosY);
                                    DirIndex = FindClosestDir16(Global.Res1 - TankPosX, Global.Res2 - TankPosY);
                                    // This matches the firing rule in UpdateTrains: it is 0 on the
                                    // tick a shot leaves.
                                    ShootTime = (Time - CreationTime) % 50;
                                }
                                PaintMortarGun(DirIndex, ShootTime);
                            }
                            else
                                PaintFireHole();
                            AnimPlayer.RestoreTransform();
                            i2 += 11;
                            break;
                        }

                        case 3:
                        {
                            // turret 1
                            AnimPlayer.SaveTransform();
                            int Turret1PosX = Data[i2 + 3];
                            int Turret1PosY = Data[i2 + 4];
                            AnimPlayer.Translate(Turret1PosX, Turret1PosY);
                            if (Data[i2 + 5] > 0)
                            {
                                int DirIndex;
                                int ShootTime;
                                // Same demo handling as the mortar gun, with the 60-tick turret
                                // period.
                                if (PlayMode == 2)
                                {
                                    DirIndex = rot * 4;
                                    ShootTime = 1000;
                                }
                                else
                                {
                                    CalcShootTargetPos(Turret1PosX, Turret1PosY);
                                    DirIndex = FindClosestDir16(Global.Res1 - Turret1PosX, Global.Res2 - Turret1PosY);
                                    ShootTime = (Time - CreationTime) % 60;
                                }
                                PaintTurret(DirIndex, ShootTime);
                            }
                            else
                                PaintFireHole();
                            AnimPlayer.RestoreTransform();

                            // turret 2
                            AnimPlayer.SaveTransform();
                            int Turret2PosX = Data[i2 + 6];
                            int Turret2PosY = Data[i2 + 7];
                            AnimPlayer.Translate(Turret2PosX, Turret2PosY);
                            if (Data[i2 + 8] > 0)
                            {
                                int DirIndex;
                                int ShootTime = 1000;
                                if (PlayMode == 2)
                                    DirIndex = rot * 4;
                                else
                                {
                                    CalcShootTargetPos(Turret2PosX, Turret2PosY);
                                    DirIndex = FindClosestDir16(Global.Res1 - Turret2PosX, Global.Res2 - Turret2PosY);
                                    ShootTime = (Time - CreationTime) % 60;
                                }
                                PaintTurret(DirIndex, ShootTime);
                            }
                            else
                                PaintFireHole();
                            AnimPlayer.RestoreTransform();
                            i2 += 10;
                            break;
                        }
                    }
                }
            }
        }
    }

    static void PaintTrainScraps() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            if (Data[i + 1] != -1)
            {
                int i2 = i + 7;
                while (i2 < NextTrain)
                {
                    int Type = Data[i2 + 0];
                    switch (Type)
                    {
                        case 0:
                        case 1:
                            i2 += 3;
                            break;
                        case 2:
                        {
                            int Scraps = Data[i2 + 10];
                            // Scraps offsets are relative to the car origin. This matches the
                            // DebrisPos - CarPos offsets used when the scraps were added.
                            if (Scraps != -1) PaintScraps(Scraps, Data[i2 + 1], Data[i2 + 2]);
                            i2 += 11;
                            break;
                        }
                        case 3:
                        {
                            int Scraps = Data[i2 + 9];
                            if (Scraps != -1) PaintScraps(Scraps, Data[i2 + 1], Data[i2 + 2]);
                            i2 += 10;
                            break;
                        }
                    }
                }
            }
        }
    }

    // enum coll
    static void EnumTrainsCollGeom() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            if (Data[i + 1] == -1) continue;
            int i2 = i + 7;
            while (i2 < NextTrain)
            {
                int Type = Data[i2 + 0];
                switch (Type)
                {
                    case 0:
                    case 1:
                        i2 += 3;
                        break;

                    case 2:
                    {
                        // Health is checked before yielding, so a destroyed tank, whose box at +4
                        // is no longer refreshed, takes no more hits. The box tested is the one
                        // placed during the last update.
                        if (Data[i2 + 3] > 0 && YieldCollABox(i2 + 4))
                        {
                            // Integer.MAX_VALUE sets health to exactly 0. Ordinary damage may
                            // drive health negative, which is fine because every check uses > 0.
                            if (CollDamage == Integer.MAX_VALUE) Data[i2 + 3] = 0;
                            else Data[i2 + 3] -= CollDamage;
                            int CarPosX = Data[i2 + 1];
                            int CarPosY = Data[i2 + 2];
                            if (Data[i2 + 3] > 0)
                                Data[i2 + 10] = AddDebris(Data[i2 + 10], DebrisPosX - CarPosX, DebrisPosY - CarPosY);
                            else
                            {
                                Data[i2 + 10] = AddDeathScraps(Data[i2 + 10], Data[i2 + 8] - CarPosX, Data[i2 + 9] - CarPosY);
                                HandleWeakEnemyDeath(2000);
                            }

                            EndHandleColl();
                            // A true result ends the whole enumeration, not just this train.
                            if (ExitEnumCollGeom()) return;
                        }
                        i2 += 11;
                        break;
                    }

                    case 3:
                    {
                        if (Data[i2 + 5] > 0)
                        {
                            int TurretPosX = Data[i2 + 3];
                            int TurretPosY = Data[i2 + 4];
                            // Turret boxes aren't stored. Each time, they are TurretShoot1's box
                            // shifted to the turret position.
                            if (YieldCollABox(AM.TurretShoot1_CollisionBoxMinX + TurretPosX, AM.TurretShoot1_CollisionBoxMaxX + TurretPosX, AM.TurretShoot1_CollisionBoxMinY + TurretPosY, AM.TurretShoot1_CollisionBoxMaxY + TurretPosY))
                            {
                                if (CollDamage == Integer.MAX_VALUE) Data[i2 + 5] = 0;
                                else Data[i2 + 5] -= CollDamage;
                                int CarPosX = Data[i2 + 1];
                                int CarPosY = Data[i2 + 2];
                                if (Data[i2 + 5] > 0)
                                    Data[i2 + 9] = AddDebris(Data[i2 + 9], DebrisPosX - CarPosX, DebrisPosY - CarPosY);
                                else
                                {
                                    // Both turrets share the scraps list at +9.
                                    Data[i2 + 9] = AddDeathScraps(Data[i2 + 9], TurretPosX - CarPosX, TurretPosY - CarPosY);
                                    HandleWeakEnemyDeath(1200);
                                }

                                EndHandleColl();
                                if (ExitEnumCollGeom()) return;
                            }
                        }

                        if (Data[i2 + 8] > 0)
                        {
                            int TurretPosX = Data[i2 + 6];
                            int TurretPosY = Data[i2 + 7];
                            if (YieldCollABox(AM.TurretShoot1_CollisionBoxMinX + TurretPosX, AM.TurretShoot1_CollisionBoxMaxX + TurretPosX, AM.TurretShoot1_CollisionBoxMinY + TurretPosY, AM.TurretShoot1_CollisionBoxMaxY + TurretPosY))
                            {
                                if (CollDamage == Integer.MAX_VALUE) Data[i2 + 8] = 0;
                                else Data[i2 + 8] -= CollDamage;
                                int CarPosX = Data[i2 + 1];
                                int CarPosY = Data[i2 + 2];
                                if (Data[i2 + 8] > 0)
                                    Data[i2 + 9] = AddDebris(Data[i2 + 9], DebrisPosX - CarPosX, DebrisPosY - CarPosY);
                                else
                                {
                                    Data[i2 + 9] = AddDeathScraps(Data[i2 + 9], TurretPosX - CarPosX, TurretPosY - CarPosY);
                                    HandleWeakEnemyDeath(1200);
                                }

                                EndHandleColl();
                                if (ExitEnumCollGeom()) return;
                            }
                        }
                        i2 += 10;
                        break;
                    }
                }
            }
        }
    }

    // mark anims
    static void MarkAnimsForTrains() {
        // Animations are marked whenever any train slot exists, active or not.
        if (TrainsStart < TrainsEnd)
        {
            AnimPlayer.Mark(AM.HeadCar, 15);
            AnimPlayer.Mark(AM.TankCar, 15);
            AnimPlayer.Mark(AM.TankBaseMove1, 15);
            MarkAnimsForMortarGun();
            AnimPlayer.Mark(AM.TurretCar, 15);
            MarkAnimsForTurret();
        }
    }

    // init
    static void InitThings() {
        int Type;
        // Type is read at the top of each pass, and CalcThingEnd then uses it to find the next
        // thing. Each case must therefore read exactly the fields of its type, in stream order.
        for (int i = Things1Start; i < ThingsEnd; i = CalcThingEnd(i, Type))
        {
            // An unknown type reads only this byte and leaves its size to CalcThingEnd.
            Type = Global.ReadUnsignedByte();
            Data[i + 0] = Type;

            switch (Type)
            {
                case 0:
                    // Types 0 to 3 share the same head: 0 at +1, the current Time at +2,
                    // coordinates, a 16-bit value, then -1 and a byte at a slot that depends on
                    // the type.
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 16] = -1;
                    Data[i + 17] = Global.ReadUnsignedByte();
                    break;
                case 1:
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 16] = -1;
                    Data[i + 17] = Global.ReadUnsignedByte();
                    break;
                case 2:
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 15] = -1;
                    Data[i + 16] = Global.ReadUnsignedByte();
                    break;
                case 3:
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 7] = -1;
                    Data[i + 8] = Global.ReadUnsignedByte();
                    break;
                case 4:
                    // Type 4 has no coordinates; it reads the 16-bit value before the byte, and
                    // the -1 goes to +14.
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Data[i + 3] = Global.ReadUnsignedShort();
                    Data[i + 4] = 0;
                    Data[i + 8] = Global.ReadUnsignedByte();
                    Data[i + 14] = -1;
                    break;
                case 5:
                    // Type 5 keeps only coordinates and a 16-bit value.
                    Global.Read2Coords(); Data[i + 1] = Global.Res1; Data[i + 2] = Global.Res2;
                    Data[i + 3] = Global.ReadUnsignedShort();
                    break;

                // buildings with their initial health
                case 6:
                    ReadBuilding(i, 200);
                    break;
                case 7:
                    ReadBuilding(i, 150);
                    break;
                case 8:
                    ReadBuilding(i, 100);
                    break;

                // Types 9 to 11 and 12 to 14 repeat the 200, 150, 100 health pattern of types 6 to
                // 8.
                case 9:
                    ReadBuilding(i, 200);
                    break;
                case 10:
                    ReadBuilding(i, 150);
                    break;
                case 11:
                    ReadBuilding(i, 100);
                    break;

                case 12:
                    ReadBuilding(i, 200);
                    break;
                case 13:
                    ReadBuilding(i, 150);
                    break;
                case 14:
                    ReadBuilding(i, 100);
                    break;
            }
        }
    }

	static final int THING_ROCKET_DEFENSE  = 0, THING_VULCAN_DEFENSE   = 1, THING_MORTAR_DEFENSE  = 2,
		THING_SUNKEN_DEFENSE  = 3, THING_LASER           = 4;
	static final int THING_WINTER_BUILDING1 = 6, THING_WINTER_BUILDING2 = 7, THING_WINTER_BUILDING3 = 8;
	static final int THING_DESERT_BUILDING1 = 9, THING_DESERT_BUILDING2 = 10, THING_DESERT_BUILDING3 = 11;
	static final int THING_TECH_BUILDING1   = 12, THING_TECH_BUILDING2   = 13, THING_TECH_BUILDING3   = 14;

	static int CalcThingEnd(int ThingStart, int ThingType)
	{
		// Example: a rocket defense (type 0) at 100 ends at 118, where the next thing starts.
		return ThingStart + ThingSizeMap[ThingType];
	}

	static void UpdateThings()
	{
		int ThingStart = Things1Start;
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			// The end is taken before dispatch, so the walk does not depend on what the handler
			// writes. Type 5 is only painted, never updated.
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				UpdateRocketDefense(ThingStart);
				break;
			case THING_VULCAN_DEFENSE:
				UpdateVulcanDefense(ThingStart);
				break;
			case THING_MORTAR_DEFENSE:
				UpdateMortarDefense(ThingStart);
				break;
			case THING_SUNKEN_DEFENSE:
				UpdateSunkenDefense(ThingStart);
				break;
			case THING_LASER:
				UpdateLaser(ThingStart);
				break;
			case THING_WINTER_BUILDING1:
				UpdateBuilding(ThingStart, AM.WinterBuilding1_CollisionBoxMinX, AM.WinterBuilding1_CollisionBoxMaxX,
					AM.WinterBuilding1_CollisionBoxMinY, AM.WinterBuilding1_CollisionBoxMaxY);
				break;
			case THING_WINTER_BUILDING2:
				UpdateBuilding(ThingStart, AM.WinterBuilding2_CollisionBoxMinX, AM.WinterBuilding2_CollisionBoxMaxX,
					AM.WinterBuilding2_CollisionBoxMinY, AM.WinterBuilding2_CollisionBoxMaxY);
				break;
			case THING_WINTER_BUILDING3:
				UpdateBuilding(ThingStart, AM.WinterBuilding3_CollisionBoxMinX, AM.WinterBuilding3_CollisionBoxMaxX,
					AM.WinterBuilding3_CollisionBoxMinY, AM.WinterBuilding3_CollisionBoxMaxY);
				break;
			case THING_DESERT_BUILDING1:
				UpdateBuilding(ThingStart, AM.DesertBuilding1_CollisionBoxMinX, AM.DesertBuilding1_CollisionBoxMaxX,
					AM.DesertBuilding1_CollisionBoxMinY, AM.DesertBuilding1_CollisionBoxMaxY);
				break;
			case THING_DESERT_BUILDING2:
				UpdateBuilding(ThingStart, AM.DesertBuilding2_CollisionBoxMinX, AM.DesertBuilding2_CollisionBoxMaxX,
					AM.DesertBuilding2_CollisionBoxMinY, AM.DesertBuilding2_CollisionBoxMaxY);
				break;
			case THING_DESERT_BUILDING3:
				UpdateBuilding(ThingStart, AM.DesertBuilding3_CollisionBoxMinX, AM.DesertBuilding3_CollisionBoxMaxX,
					AM.DesertBuilding3_CollisionBoxMinY, AM.DesertBuilding3_CollisionBoxMaxY);
				break;
			case THING_TECH_BUILDING1:
				UpdateBuilding(ThingStart, AM.TechBuilding1_CollisionBoxMinX, AM.TechBuilding1_CollisionBoxMaxX,
					AM.TechBuilding1_CollisionBoxMinY, AM.TechBuilding1_CollisionBoxMaxY);
				break;
			case THING_TECH_BUILDING2:
				UpdateBuilding(ThingStart, AM.TechBuilding2_CollisionBoxMinX, AM.TechBuilding2_CollisionBoxMaxX,
					AM.TechBuilding2_CollisionBoxMinY, AM.TechBuilding2_CollisionBoxMaxY);
				break;
			case THING_TECH_BUILDING3:
				UpdateBuilding(ThingStart, AM.TechBuilding3_CollisionBoxMinX, AM.TechBuilding3_CollisionBoxMaxX,
					AM.TechBuilding3_CollisionBoxMinY, AM.TechBuilding3_CollisionBoxMaxY);
				break;
			}
			ThingStart = ThingEnd;
		}
	}

	static void EnumThingsCollGeom()
	{
		int ThingStart = Things1Start;
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				EnumRocketDefenseCollGeom(ThingStart);
				break;
			case THING_VULCAN_DEFENSE:
				EnumVulcanDefenseCollGeom(ThingStart);
				break;
			case THING_MORTAR_DEFENSE:
				EnumMortarDefenseCollGeom(ThingStart);
				break;
			case THING_SUNKEN_DEFENSE:
				EnumSunkenDefenseCollGeom(ThingStart);
				break;
			case THING_LASER:
				EnumLaserCollGeom(ThingStart);
				break;
			case THING_WINTER_BUILDING1:
				EnumBuildingCollGeom(ThingStart, 1000);
				break;
			case THING_WINTER_BUILDING2:
				EnumBuildingCollGeom(ThingStart, 500);
				break;
			case THING_WINTER_BUILDING3:
				EnumBuildingCollGeom(ThingStart, 300);
				break;
			case THING_DESERT_BUILDING1:
				EnumBuildingCollGeom(ThingStart, 1000);
				break;
			case THING_DESERT_BUILDING2:
				EnumBuildingCollGeom(ThingStart, 500);
				break;
			case THING_DESERT_BUILDING3:
				EnumBuildingCollGeom(ThingStart, 300);
				break;
			case THING_TECH_BUILDING1:
				EnumBuildingCollGeom(ThingStart, 1000);
				break;
			case THING_TECH_BUILDING2:
				EnumBuildingCollGeom(ThingStart, 500);
				break;
			case THING_TECH_BUILDING3:
				EnumBuildingCollGeom(ThingStart, 300);
				break;
			}
			ThingStart = ThingEnd;
			// The check comes after advancing, so the current thing always finishes before the
			// walk can stop early.
			if (ExitEnumCollGeom()) return;
		}
	}

	/**
	 * The range is passed in, and this parameter hides the static ThingsEnd.
	 */
	static void PaintThings(int ThingStart, int ThingsEnd)
	{
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				PaintRocketDefense(ThingStart);
				break;
			case THING_VULCAN_DEFENSE:
				PaintVulcanDefense(ThingStart);
				break;
			case THING_MORTAR_DEFENSE:
				PaintMortarDefense(ThingStart);
				break;
			case THING_SUNKEN_DEFENSE:
				PaintSunkenDefense(ThingStart);
				break;
			case THING_LASER:
				PaintLaser(ThingStart);
				break;
			case 5:
				PaintRadar(ThingStart);
				break;
			case THING_WINTER_BUILDING1:
				PaintWinterBuilding1(ThingStart);
				break;
			case THING_WINTER_BUILDING2:
				PaintWinterBuilding2(ThingStart);
				break;
			case THING_WINTER_BUILDING3:
				PaintWinterBuilding3(ThingStart);
				break;
			case THING_DESERT_BUILDING1:
				PaintDesertBuilding1(ThingStart);
				break;
			case THING_DESERT_BUILDING2:
				PaintDesertBuilding2(ThingStart);
				break;
			case THING_DESERT_BUILDING3:
				PaintDesertBuilding3(ThingStart);
				break;
			case THING_TECH_BUILDING1:
				PaintTechBuilding1(ThingStart);
				break;
			case THING_TECH_BUILDING2:
				PaintTechBuilding2(ThingStart);
				break;
			case THING_TECH_BUILDING3:
				PaintTechBuilding3(ThingStart);
				break;
			}
			ThingStart = ThingEnd;
		}
	}

	static void ResetAbsThings()
	{
		int ThingStart = Things1Start;
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				// Each type keeps its scrap list at a different offset (16, 16, 15, 7, 14). -1
				// marks the list as empty after it is freed.
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 16]);
				Data[ThingStart + 16] = -1;
				break;
			case THING_VULCAN_DEFENSE:
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 16]);
				Data[ThingStart + 16] = -1;
				break;
			case THING_MORTAR_DEFENSE:
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 15]);
				Data[ThingStart + 15] = -1;
				break;
			case THING_SUNKEN_DEFENSE:
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 7]);
				Data[ThingStart + 7] = -1;
				break;
			case THING_LASER:
				{
					int LaserBase2_t = Data[ThingStart + 3];
					Data[ThingStart + 1] = 0;
					Data[ThingStart + 2] = Time;
					Data[ThingStart + 4] = 0;
					FreeScraps(Data[ThingStart + 14]);
					Data[ThingStart + 14] = -1;
				}
				break;
			case THING_WINTER_BUILDING1:
				ResetBuilding(ThingStart, 200);
				break;
			case THING_WINTER_BUILDING2:
				ResetBuilding(ThingStart, 150);
				break;
			case THING_WINTER_BUILDING3:
				ResetBuilding(ThingStart, 100);
				break;
			case THING_DESERT_BUILDING1:
				ResetBuilding(ThingStart, 200);
				break;
			case THING_DESERT_BUILDING2:
				ResetBuilding(ThingStart, 150);
				break;
			case THING_DESERT_BUILDING3:
				ResetBuilding(ThingStart, 100);
				break;
			case THING_TECH_BUILDING1:
				ResetBuilding(ThingStart, 200);
				break;
			case THING_TECH_BUILDING2:
				ResetBuilding(ThingStart, 150);
				break;
			case THING_TECH_BUILDING3:
				ResetBuilding(ThingStart, 100);
				break;
			}
			ThingStart = ThingEnd;
		}
	}

	/**
	 * Buildings keep health at offset 4 and scraps at offset 9. Reset health is 200, 150 or 100 by
	 * tier, the same across winter, desert and tech.
	 */
	static void ResetBuilding(int Start, int Health)
	{
		Data[Start + 4] = Health;
		FreeScraps(Data[Start + 9]);
		Data[Start + 9] = -1;
	}

	static void CalcRocketDefensePos(int Start)
	{
		// The result is left in Global.Res1/Res2, so callers must copy it before the next call
		// that writes them.
		Global.Res1 = Data[Start + 3];
		Global.Res2 = Data[Start + 4];
		int ParentGroupStart = Data[Start + 5];
		// A parent group of 0 means offsets 3 and 4 are absolute. For example, local (10,-5) under
		// a group at (200,300) gives (210,295).
		if (ParentGroupStart != 0)
		{
			Global.Res1 += Data[ParentGroupStart + 0];
			Global.Res2 += Data[ParentGroupStart + 1];
		}
	}

	static final int RDSTATE_INACTIVE      = 0, RDSTATE_EMERGE_INIT =  1, RDSTATE_EMERGE   =  2, RDSTATE_NORMAL = 3, RDSTATE_DEATH = 4;

	static void UpdateRocketDefense(int RDStart)
	{
		CalcRocketDefensePos(RDStart);
		int X = Global.Res1;
		int Y = Global.Res2;
		int State = Data[RDStart + 1];
		if (State == RDSTATE_INACTIVE)
		{
			if (RectIsInsideRefViewport(
				X + AM.RocketDefenseNormal_ActivateBoxMinX, X + AM.RocketDefenseNormal_ActivateBoxMaxX,
				Y + AM.RocketDefenseNormal_ActivateBoxMinY, Y + AM.RocketDefenseNormal_ActivateBoxMaxY))
			{
				Data[RDStart + 7] = 100;
				++Map.NumWeakEnemies;
				Data[RDStart + 1] = RDSTATE_EMERGE_INIT;
				Data[RDStart + 2] = Time;
				// Re-running the update lets the new state act in this same frame. The return
				// stops the scraps below from being updated twice. Recursion only follows a state
				// change, so its depth stays bounded.
				UpdateRocketDefense(RDStart);
				return;
			}
		}
		else if (!RectOverlapsRefViewport(
			X + AM.RocketDefenseNormal_VisBoxMinX, X + AM.RocketDefenseNormal_VisBoxMaxX,
			Y + AM.RocketDefenseNormal_VisBoxMinY, Y + AM.RocketDefenseNormal_VisBoxMaxY))
		{
			// Every active state, death included, goes back to inactive once the visual box leaves
			// the reference viewport. Coming back into view runs activation again: health becomes
			// 100 and NumWeakEnemies goes up by one.
			Data[RDStart + 1] = RDSTATE_INACTIVE;
			Data[RDStart + 2] = Time;
		}
		else
		{
			switch (State)
			{
			case RDSTATE_EMERGE_INIT:
				// This needs exact equality, so it relies on Time advancing by one between
				// updates; a skipped tick would leave the defense stuck in EMERGE_INIT.
				if (Time - Data[RDStart + 2] == AM.RocketDefenseEmerge_Duration)
				{
					// In PlayMode 2 the gun skips turning and never fires; it stays at direction
					// 12.
					if (PlayMode == 2)
						Data[RDStart + 1] = RDSTATE_NORMAL;
					else
					{
						// The gun starts turning from angle 48 of the 64-step circle.
						Data[RDStart + 6] = 48;
						Data[RDStart + 1] = RDSTATE_EMERGE;
					}
					Data[RDStart + 2] = Time;
					UpdateRocketDefense(RDStart);
					return;
				}
				break;
			case RDSTATE_EMERGE:
				{
					int GunAngle = Data[RDStart + 6];
					CalcRadialVec(GunAngle);
					int GunVecX = Global.Res1;
					int GunVecY = Global.Res2;
					int GunDirIndex = FindClosestDir16(GunVecX, GunVecY);
					int GunPosX = X + AM.RocketDefenseEmerge_GunPosX;
					int GunPosY = Y + AM.RocketDefenseEmerge_GunPosY;
					CalcShootTargetPos(GunPosX, GunPosY);
					int dx = Global.Res1 - GunPosX;
					int dy = Global.Res2 - GunPosY;
					int TargetDirIndex = FindClosestDir16(dx, dy);
					if (GunDirIndex == TargetDirIndex)
					{
						Data[RDStart + 1] = RDSTATE_NORMAL;
						Data[RDStart + 2] = Time;
						UpdateRocketDefense(RDStart);
						return;
					}
					// turn the gun one step towards the target, side chosen by the cross product sign
					long CrossProd = dx * (long)GunVecY - dy * (long)GunVecX;
					if (CrossProd < 0)
						GunAngle++;
					else
						GunAngle--;
					// The & 63 wraps the angle, so stepping down from 0 gives 63.
					Data[RDStart + 6] = GunAngle & 63;
					CalcRadialVec(Data[RDStart + 6]);
					GunDirIndex = FindClosestDir16(Global.Res1, Global.Res2);
					CalcRocketDefenseCollBox(RDStart, GunPosX, GunPosY, GunDirIndex);
				}
				break;
			case RDSTATE_NORMAL:
				{
					int GunPosX = X + AM.RocketDefenseEmerge_GunPosX;
					int GunPosY = Y + AM.RocketDefenseEmerge_GunPosY;
					int GunDirIndex = 12;
					if (PlayMode != 2)
					{
						CalcShootTargetPos(GunPosX, GunPosY);
						GunDirIndex = FindClosestDir16(Global.Res1 - GunPosX, Global.Res2 - GunPosY);
						// Data[RDStart + 2] is set on entering NORMAL, so the first volley fires
						// on that frame and then every 60 frames.
						if ((Time - Data[RDStart + 2]) % 60 == 0)
						{
							CalcVel16(GunDirIndex, Script.RocketDefense_fBulletSpeed);
							int VelX = Global.Res1;
							int VelY = Global.Res2;
							int Bullet1PosX = 0, Bullet1PosY = 0, Bullet2PosX = 0, Bullet2PosY = 0;
							AnimPlayer.SetPos(GunPosX, GunPosY);
							// GunDirIndex >> 2 picks a quarter-turn rotation, and & 3 picks one of
							// four drawn sub-angles. For example, index 13 gives rotation 3 with
							// the Shoot2 points.
							AnimPlayer.Rotate(GunDirIndex >> 2);
							switch (GunDirIndex & 3)
							{
							case 0:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot1_Bullet1PosX, AM.RocketDefenseGunShoot1_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot1_Bullet2PosX, AM.RocketDefenseGunShoot1_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							case 1:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot2_Bullet1PosX, AM.RocketDefenseGunShoot2_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot2_Bullet2PosX, AM.RocketDefenseGunShoot2_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							case 2:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot3_Bullet1PosX, AM.RocketDefenseGunShoot3_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot3_Bullet2PosX, AM.RocketDefenseGunShoot3_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							case 3:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot4_Bullet1PosX, AM.RocketDefenseGunShoot4_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot4_Bullet2PosX, AM.RocketDefenseGunShoot4_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							}
							BeginNewBullet();
							NewBullet_SetType(12);
							NewBullet_SetDamage(30);
							NewBullet_SetPos(Bullet1PosX, Bullet1PosY);
							NewBullet_SetVel(VelX, VelY);
							EndNewBullet();
							BeginNewBullet();
							NewBullet_SetType(12);
							NewBullet_SetDamage(30);
							NewBullet_SetPos(Bullet2PosX, Bullet2PosY);
							NewBullet_SetVel(VelX, VelY);
							EndNewBullet();
						}
					}
					CalcRocketDefenseCollBox(RDStart, GunPosX, GunPosY, GunDirIndex);
				}
				break;
			case RDSTATE_DEATH:
				break;
			}
		}
		// Scraps are updated every frame in every state, inactive included.
		Data[RDStart + 16] = UpdateScraps(Data[RDStart + 16]);
	}

	static void CalcRocketDefenseCollBox(int RDStart, int GunPosX, int GunPosY, int GunDirIndex)
	{
		CalcRadialVec16(GunDirIndex);
		int RotCosi = Global.Res1;
		int RotSini = Global.Res2;
		// The box is stored in offsets 8..15, and all four sub-angle variants use the Shoot1 box
		// rotated by the 16-way vector.
		CalcRBox(RDStart + 8,
			AM.RocketDefenseGunShoot1_CollisionBoxMinX, AM.RocketDefenseGunShoot1_CollisionBoxMaxX,
			AM.RocketDefenseGunShoot1_CollisionBoxMinY, AM.RocketDefenseGunShoot1_CollisionBoxMaxY,
			GunPosX, GunPosY, RotCosi, RotSini);
	}

	static void EnumRocketDefenseCollGeom(int RDStart)
	{
		int State = Data[RDStart + 1];
		// Only the emerging and normal states can be hit; inactive and dead defenses yield no
		// collision box.
		if (State != RDSTATE_EMERGE && State != RDSTATE_NORMAL) return;
		if (!YieldCollRBox(RDStart + 8)) return;
		// A CollDamage of Integer.MAX_VALUE kills outright. Otherwise health can go below zero,
		// and any value <= 0 counts as death.
		if (Map.CollDamage == Integer.MAX_VALUE)
			Data[RDStart + 7] = 0;
		else
			Data[RDStart + 7] -= Map.CollDamage;
		if (Data[RDStart + 7] > 0)
		{
			CalcRocketDefensePos(RDStart);
			int X = Global.Res1;
			int Y = Global.Res2;
			// Debris is placed at the hit point relative to the defense position.
			Data[RDStart + 16] = AddDebris(Data[RDStart + 16], DebrisPosX - X, DebrisPosY - Y);
		}
		else
		{
			Data[RDStart + 1] = RDSTATE_DEATH;
			Data[RDStart + 2] = Time;
			Data[RDStart + 16] = AddDeathScraps(Data[RDStart + 16], 0, 0);
			int BonusType = Data[RDStart + 17];
			// A bonus type of 0 means nothing drops.
			if (BonusType != 0)
			{
				CalcRocketDefensePos(RDStart);
				AddBonus(BonusType, Global.Res1, Global.Res2);
			}
			HandleWeakEnemyDeath(7000);
		}
		// EndHandleColl runs after both the survive branch and the death branch.
		EndHandleColl();
	}

	static void PaintRocketDefense(int RDStart)
	{
		CalcRocketDefensePos(RDStart);
		int X = Global.Res1;
		int Y = Global.Res2;
		// Painting tests the real viewport, while UpdateRocketDefense tests the reference
		// viewport.
		if (!RectOverlapsRealViewport(
			X + AM.RocketDefenseNormal_VisBoxMinX, X + AM.RocketDefenseNormal_VisBoxMaxX,
			Y + AM.RocketDefenseNormal_VisBoxMinY, Y + AM.RocketDefenseNormal_VisBoxMaxY
			))
			return;
		AnimPlayer.SaveTransform();
		AnimPlayer.Translate(X, Y);
		switch (Data[RDStart + 1])
		{
		case RDSTATE_INACTIVE:
			// An inactive defense is still drawn, as frame 0 of the emerge animation.
			AnimPlayer.Paint(AM.RocketDefenseEmerge, 0);
			break;
		case RDSTATE_EMERGE_INIT:
			{
				int AnimTime = Time - Data[RDStart + 2];
				AnimPlayer.Paint(AM.RocketDefenseEmerge, AnimTime);
			}
			break;
		case RDSTATE_EMERGE:
		case RDSTATE_NORMAL:
			AnimPlayer.Paint(AM.RocketDefenseNormal, 0);
			int AnimTime = 1000;
			int GunDirIndex = 0;
			switch (Data[RDStart + 1])
			{
			case RDSTATE_EMERGE:
				CalcRadialVec(Data[RDStart + 6]);
				GunDirIndex = FindClosestDir16(Global.Res1, Global.Res2);
				break;
			case RDSTATE_NORMAL:
				{
					int GunPosX = X + AM.RocketDefenseEmerge_GunPosX;
					int GunPosY = Y + AM.RocketDefenseEmerge_GunPosY;
					// This must pick the same direction as UpdateRocketDefense. If it differs, the
					// gun drawn here will not match the collision box or the bullets.
					if (PlayMode == 2)
						GunDirIndex = 12;
					else
					{
						CalcShootTargetPos(GunPosX, GunPosY);
						GunDirIndex = FindClosestDir16(Global.Res1 - GunPosX, Global.Res2 - GunPosY);
						// The % 60 keeps the firing animation in step with the 60-frame volley
						// timer in UpdateRocketDefense. AnimTime stays 1000 in every other case.
						AnimTime = (Time - Data[RDStart + 2]) % 60;
					}
				}
				break;
			}
			AnimPlayer.Translate(AM.RocketDefenseEmerge_GunPosX, AM.RocketDefenseEmerge_GunPosY);
			AnimPlayer.Rotate(GunDirIndex >> 2);
			switch (GunDirIndex & 3)
			{
			case 0:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot1, AnimTime);
				break;
			case 1:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot2, AnimTime);
				break;
			case 2:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot3, AnimTime);
				break;
			case 3:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot4, AnimTime);
				break;
			}
			break;
		case RDSTATE_DEATH:
			AnimPlayer.SetNodeVis(AM.RocketDefenseNormal_Ruins, true);
			AnimPlayer.Paint(AM.RocketDefenseNormal, 0);
			// This resets the ruins visibility so it does not carry into the next paint.
			AnimPlayer.ResetNodeParams();
			break;
		}
		AnimPlayer.RestoreTransform();
	}

	static void ReadBuilding(int Start, int Health)
	{
		// The read order must match the stream layout. Offset 0 (the type) is not set here.
		Global.Read2Coords();
		Data[Start + 1] = Global.Res1;
		Data[Start + 2] = Global.Res2;
		Data[Start + 3] = Global.ReadUnsignedShort();
		Data[Start + 4] = Health;
		Data[Start + 9] = -1;
		Data[Start + 10] = Global.ReadUnsignedByte();
	}

/**
 * Entities live as records in the flat int array Data. Each defense routine takes the start index
 * of its record, and positions and times are kept in its fields.
 */
    static void UpdateVulcanDefense( int VDStart )
    {
        CalcVulcanDefensePos( VDStart );
        // Global.Res1 and Res2 are overwritten by the next helper call that returns through them,
        // so they are copied right away.
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        int State = Data[ VDStart + 1 ];
        if ( State == 0 )
        {
            if ( RectIsInsideRefViewport( RefWX + AM.VulcanDefenseNormal_ActivateBoxMinX, RefWX + AM.VulcanDefenseNormal_ActivateBoxMaxX, RefWY + AM.VulcanDefenseNormal_ActivateBoxMinY, RefWY + AM.VulcanDefenseNormal_ActivateBoxMaxY ) )
            {
                // Vulcan record fields: +1 state, +2 tick the state began, +3/+4 local position,
                // +5 girder record or 0, +6 gun angle in 64 steps, +7 hit points, +8 collision
                // box, +16 scraps, +17 bonus type.
                Data[ VDStart + 7 ] = 80;
                NumWeakEnemies++;
                Data[ VDStart + 1 ] = 1;
                Data[ VDStart + 2 ] = Time;
                // The recursive call runs state 1 on this same tick, where the elapsed time is 0.
                // The return skips the UpdateScraps at the end, so scraps are still updated only
                // once per tick.
                UpdateVulcanDefense( VDStart );
                return;
            }
        }
        else if ( RectOverlapsRefViewport( RefWX + AM.VulcanDefenseNormal_VisBoxMinX, RefWX + AM.VulcanDefenseNormal_VisBoxMaxX, RefWY + AM.VulcanDefenseNormal_VisBoxMinY, RefWY + AM.VulcanDefenseNormal_VisBoxMaxY ) )
        {
            switch ( State )
            {
                case 1:
                {
                    int ElapsedTime = Time - Data[ VDStart + 2 ];
                    // The state advances only on the exact tick where the elapsed time equals the
                    // duration. If Time ever skipped that value, the defense would stay in state
                    // 1.
                    if ( ElapsedTime == AM.VulcanDefenseEmerge_Duration )
                    {
                        // In PlayMode 2 the gun skips turning (state 2) and goes straight to state
                        // 3, where it holds Rot 12 and never fires.
                        if ( PlayMode == 2 )
                      Data[ VDStart + 1 ] = 3;
                        else
                        {
                      // The turning gun starts at angle 48 of 64.
                      Data[ VDStart + 6 ] = 6*8;
                      Data[ VDStart + 1 ] = 2;
                        }
                  // Restarting the state clock here makes the first state 3 tick see GunPaintTime
                  // 0, so the gun fires on the tick it becomes ready, then every 60 ticks.
                  Data[ VDStart + 2 ] = Time;
                        UpdateVulcanDefense( VDStart );
                        return;
                    }
                }
                break;

                case 2:
                {
                    int Angle = Data[ VDStart + 6 ];
                    CalcRadialVec( Angle );
                    int RefDirX = Global.Res1;
                    int RefDirY = Global.Res2;
                    int RefDirIndex = FindClosestDir16( RefDirX, RefDirY );

                    int GunPosX = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                    int GunPosY = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                    CalcShootTargetPos( GunPosX, GunPosY );
                    int TargetDirX = Global.Res1 - GunPosX;
                    int TargetDirY = Global.Res2 - GunPosY;
                    // Turning ends once the current angle and the target fall into the same
                    // 16-direction sector. The angle is not required to match exactly.
                    if ( RefDirIndex == FindClosestDir16( TargetDirX, TargetDirY ) )
                    {
                      Data[ VDStart + 1 ] = 3;
                      Data[ VDStart + 2 ] = Time;
                        UpdateVulcanDefense( VDStart );
                        return;
                    }

                    // turn one step towards the target, side given by the sign of the cross product
                    if ( (long)TargetDirX * RefDirY - (long)RefDirX * TargetDirY < 0 )
                        Angle++;
                    else
                        Angle--;
                    // The angle wraps into 64 steps, so stepping 0 down gives 63. The new angle is
                    // stored and its radial vector recomputed, so the collision box follows the
                    // turned gun and not the old angle.
                    CalcRadialVec( Data[ VDStart + 6 ] = Angle & 0x3f );

                    int GunPosX1 = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                    int GunPosY1 = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                    int Rot = FindClosestDir16( Global.Res1, Global.Res2 );
                    CalcVulcanDefenseCollBox( VDStart, GunPosX1, GunPosY1, Rot );
                }
                break;

                case 3:
                {
                    int GunPosX = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                    int GunPosY = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                    int Rot;
                    if ( PlayMode == 2 )
                    {
                        Rot = 12;
                    }
                    else
                    {
                        CalcShootTargetPos( GunPosX, GunPosY );
                        int TargetDirX = Global.Res1 - GunPosX;
                        int TargetDirY = Global.Res2 - GunPosY;
                        Rot = FindClosestDir16( TargetDirX, TargetDirY );
                        // The fire period is 60 ticks. A bullet pair spawns only when the
                        // remainder is 0.
                        int GunPaintTime = (Time - Data[ VDStart + 2 ]) % (20*3);
                        if ( GunPaintTime == 0 )
                        {
                            CalcVel16( Rot, Script.VulcanDefense_fBulletSpeed );
                            int BulletVelX = Global.Res1;
                            int BulletVelY = Global.Res2;

                            int Bullet1PosX, Bullet1PosY;
                            int Bullet2PosX, Bullet2PosY;
                            AnimPlayer.SetPos( GunPosX, GunPosY );
                            // Rot has 16 directions. Rot >> 2 picks a quarter turn and Rot & 3
                            // picks one of four pre-drawn gun angles. For example, Rot 13 rotates
                            // 3 quarters and uses GunShoot2. The bullet spawn points must use the
                            // same split as PaintVulcanDefense, or shots would leave from the
                            // wrong muzzle.
                            AnimPlayer.Rotate( Rot >> 2 );
                            switch ( Rot & 3 )
                            {
                                case 0:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot1_Bullet1PosX, AM.VulcanDefenseGunShoot1_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot1_Bullet2PosX, AM.VulcanDefenseGunShoot1_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;
                                case 1:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot2_Bullet1PosX, AM.VulcanDefenseGunShoot2_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot2_Bullet2PosX, AM.VulcanDefenseGunShoot2_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;
                                case 2:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot3_Bullet1PosX, AM.VulcanDefenseGunShoot3_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot3_Bullet2PosX, AM.VulcanDefenseGunShoot3_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;
                                case 3:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot4_Bullet1PosX, AM.VulcanDefenseGunShoot4_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot4_Bullet2PosX, AM.VulcanDefenseGunShoot4_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;

                                // Rot & 3 is always 0 to 3, so this branch only satisfies Java's
                                // definite assignment.
                                default: Bullet1PosX = Bullet1PosY = Bullet2PosX = Bullet2PosY = 0;
                            }

                            int BulletDamage = 30;

                            BeginNewBullet();
                            NewBullet_SetType( 5 );
                            NewBullet_SetDamage( BulletDamage );
                            NewBullet_SetPos( Bullet1PosX, Bullet1PosY );
                            NewBullet_SetVel( BulletVelX, BulletVelY );
                            EndNewBullet();

                            BeginNewBullet();
                            NewBullet_SetType( 5 );
                            NewBullet_SetDamage( BulletDamage );
                            NewBullet_SetPos( Bullet2PosX, Bullet2PosY );
                            NewBullet_SetVel( BulletVelX, BulletVelY );
                            EndNewBullet();
                        }
                    }

                    CalcVulcanDefenseCollBox( VDStart, GunPosX, GunPosY, Rot );
                }
                break;

                case 4:
                break;
            }
        }
        else
        {
          // Any active state, including the dead state, falls back to 0 once the visibility box
          // leaves the reference viewport. Entering the activation box again resets hit points to
          // 80 and counts the enemy in NumWeakEnemies again.
          Data[ VDStart + 1 ] = 0;
          Data[ VDStart + 2 ] = Time;
        }

        Data[ VDStart + 16 ] = UpdateScraps( Data[ VDStart + 16 ] );
    }

    static void CalcVulcanDefenseCollBox( int VDStart, int GunPosX, int GunPosY, int GunDirIndex )
    {
        // The 16-direction unit vector orients the rotated box that CalcRBox writes at VDStart +
        // 8.
        CalcRadialVec16( GunDirIndex );
        int DirX = Global.Res1;
        int DirY = Global.Res2;
        CalcRBox(
            VDStart + 8,
            AM.VulcanDefenseGunShoot1_CollisionBoxMinX, AM.VulcanDefenseGunShoot1_CollisionBoxMaxX, AM.VulcanDefenseGunShoot1_CollisionBoxMinY, AM.VulcanDefenseGunShoot1_CollisionBoxMaxY,
            GunPosX, GunPosY, DirX, DirY );
    }

    static void EnumVulcanDefenseCollGeom( int VDStart )
    {
        int state = Data[ VDStart + 1 ];
        // Hits register only in states 2 and 3. The box at +8 is computed only in those states, so
        // it would be stale or unset otherwise.
        if ( state != 2 && state != 3 )
            return;

        if ( YieldCollRBox( VDStart + 8 ) )
        {
            // Integer.MAX_VALUE in CollDamage marks an instant kill, so hit points are set to 0
            // directly.
            if ( CollDamage == Integer.MAX_VALUE )
                Data[ VDStart + 7 ] = 0;
            else
                Data[ VDStart + 7 ] -= CollDamage;

            if ( Data[ VDStart + 7 ] > 0 )
            {
                CalcVulcanDefensePos( VDStart );
                int RefWX = Global.Res1;
                int RefWY = Global.Res2;
                // The debris position is stored relative to the defense, so scraps move with a
                // mounted girder.
                Data[ VDStart + 16 ] = AddDebris( Data[ VDStart + 16 ], DebrisPosX - RefWX, DebrisPosY - RefWY );
            }
            else
            {
                Data[ VDStart + 1 ] = 4;
                Data[ VDStart + 2 ] = Time;
                Data[ VDStart + 16 ] = AddDeathScraps( Data[ VDStart + 16 ], 0, 0 );

                int BonusType = Data[ VDStart + 17 ];
                if ( BonusType != 0 )
                {
                    CalcVulcanDefensePos( VDStart );
                    AddBonus( BonusType, Global.Res1, Global.Res2 );
                }

                HandleWeakEnemyDeath( 8000 );
            }

            // This is reached for every hit on the box, whether it is fatal or not.
            EndHandleColl();
        }
    }

    static void PaintVulcanDefense( int VDStart )
    {
        CalcVulcanDefensePos( VDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        // Painting tests the real viewport, while updating tests the reference viewport.
        if ( RectOverlapsRealViewport( RefWX + AM.VulcanDefenseNormal_VisBoxMinX, RefWX + AM.VulcanDefenseNormal_VisBoxMaxX, RefWY + AM.VulcanDefenseNormal_VisBoxMinY, RefWY + AM.VulcanDefenseNormal_VisBoxMaxY ) )
        {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate( RefWX, RefWY );

            switch ( Data[ VDStart + 1 ] )
            {
                case 0:
                    AnimPlayer.Paint( AM.VulcanDefenseEmerge, 0 );
                    break;

                case 1:
                {
                    int ElapsedTime = Time - Data[ VDStart + 2 ];
                    AnimPlayer.Paint( AM.VulcanDefenseEmerge, ElapsedTime );
                }
                break;

                case 2:
                case 3:
                {
                    AnimPlayer.Paint( AM.VulcanDefenseNormal, 0 );

                    int GunPaintTime;
                    int Rot;
                    switch ( Data[ VDStart + 1 ] )
                    {
                        case 2:
                           // 1000 picks a fixed animation frame for a gun that is not firing.
                           GunPaintTime = 1000;
                           CalcRadialVec( Data[ VDStart + 6 ] );
                           Rot = FindClosestDir16( Global.Res1, Global.Res2 );
                           break;
                        case 3:
                        {
                           int GunPosX = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                           int GunPosY = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                           if ( PlayMode == 2 )
                           {
                                Rot = 12;
                                GunPaintTime = 1000;
                           }
                           else
                           {
                               // The target direction is recomputed the same way as in state 3 of
                               // UpdateVulcanDefense, so the drawn gun matches the direction
                               // bullets fly.
                               CalcShootTargetPos( GunPosX, GunPosY );
                               int TargetDirX = Global.Res1 - GunPosX;
                               int TargetDirY = Global.Res2 - GunPosY;
                               Rot = FindClosestDir16( TargetDirX, TargetDirY );
                               GunPaintTime = (Time - Data[ VDStart + 2 ]) % (20*3);
                           }
                        }
                        break;
                        default: GunPaintTime = 0; Rot = 0; break;
                    }

                    AnimPlayer.Translate( AM.VulcanDefenseEmerge_GunPosX, AM.VulcanDefenseEmerge_GunPosY );
                    AnimPlayer.Rotate( Rot >> 2 );
                    switch ( Rot & 3 )
                    {
                        case 0: AnimPlayer.Paint( AM.VulcanDefenseGunShoot1, GunPaintTime ); break;
                        case 1: AnimPlayer.Paint( AM.VulcanDefenseGunShoot2, GunPaintTime ); break;
                        case 2: AnimPlayer.Paint( AM.VulcanDefenseGunShoot3, GunPaintTime ); break;
                        case 3: AnimPlayer.Paint( AM.VulcanDefenseGunShoot4, GunPaintTime ); break;
                    }
                }
                break;

                case 4:
                    AnimPlayer.SetNodeVis( AM.VulcanDefenseNormal_Ruins, true );
                    AnimPlayer.Paint( AM.VulcanDefenseNormal, 0 );
                    // This hides the ruins node again so later paints of VulcanDefenseNormal show
                    // the intact model.
                    AnimPlayer.ResetNodeParams();
                    break;
            }

            // This balances SaveTransform, including the gun Translate and Rotate.
            AnimPlayer.RestoreTransform();
        }
    }

    /**
     * The result is returned in Global.Res1/Res2. A nonzero +5 is the Data index of a girder
     * record whose first two fields are its position. For example, a local (10,5) on a girder at
     * (100,200) gives (110,205).
     */
    static void CalcVulcanDefensePos( int VDStart )
    {
        Global.Res1 = Data[ VDStart + 3 ];
        Global.Res2 = Data[ VDStart + 4 ];
        int MountedGirder = Data[ VDStart + 5 ];
        if ( MountedGirder != 0 )
        {
            Global.Res1 += Data[ MountedGirder + 0 ];
            Global.Res2 += Data[ MountedGirder + 1 ];
        }
    }

    static void UpdateMortarDefense( int MDStart )
    {
        CalcMortarDefensePos( MDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        int State = Data[ MDStart + 1 ];
        if ( State == 0 )
        {
            if ( RectIsInsideRefViewport( RefWX + AM.MortarDefense_ActivateBoxMinX, RefWX + AM.MortarDefense_ActivateBoxMaxX, RefWY + AM.MortarDefense_ActivateBoxMinY, RefWY + AM.MortarDefense_ActivateBoxMaxY ) )
            {
                // Mortar record fields: +1 state, +2 tick the state began, +3/+4 local position,
                // +5 girder record or 0, +6 hit points, +7 collision box, +15 scraps, +16 bonus
                // type.
                Data[ MDStart + 6 ] = 80;
                NumWeakEnemies++;
                Data[ MDStart + 1 ] = 1;
                Data[ MDStart + 2 ] = Time;
                // The mortar is armed at once. In the recursive run (Time − start) % 60 is 0, so a
                // pair fires on the activation tick.
                UpdateMortarDefense( MDStart );
                return;
            }
        }
        else if ( RectOverlapsRefViewport( RefWX + AM.MortarDefense_VisBoxMinX, RefWX + AM.MortarDefense_VisBoxMaxX, RefWY + AM.MortarDefense_VisBoxMinY, RefWY + AM.MortarDefense_VisBoxMaxY ) )
        {
            switch ( State )
            {
                case 1:
                {
                    int GunPosX = RefWX + AM.MortarDefense_GunPosX;
                    int GunPosY = RefWY + AM.MortarDefense_GunPosY;
                    int Rot, GunPaintTime;
                    if ( PlayMode == 2 )
                    {
                        Rot = 12;
                        GunPaintTime = 1000;
                    }
                    else
                    {
                        CalcShootTargetPos( GunPosX, GunPosY );
                        int TargetDirX = Global.Res1 - GunPosX;
                        int TargetDirY = Global.Res2 - GunPosY;
                        Rot = FindClosestDir16( TargetDirX, TargetDirY );
                        GunPaintTime = (Time - Data[ MDStart + 2 ]) % (20*3);
                        if ( GunPaintTime == 0 )
                        {
                            CalcVel16( Rot, Script.MortarDefense_fBulletSpeed );
                            int VelX = Global.Res1;
                            int VelY = Global.Res2;
                            GetMortarGunBulletsPos( GunPosX, GunPosY, Rot );
                            int Bullet1PosX = Global.Res1;
                            int Bullet1PosY = Global.Res2;
                            int Bullet2PosX = Global.Res3;
                            int Bullet2PosY = Global.Res4;

                            BeginNewBullet();
                            NewBullet_SetType( 6 );
                            NewBullet_SetDamage( 25 );
                            NewBullet_SetPos( Bullet1PosX, Bullet1PosY );
                            NewBullet_SetVel( VelX, VelY );
                            EndNewBullet();

                            BeginNewBullet();
                            NewBullet_SetType( 6 );
                            NewBullet_SetDamage( 25 );
                            NewBullet_SetPos( Bullet2PosX, Bullet2PosY );
                            NewBullet_SetVel( VelX, VelY );
                            EndNewBullet();
                        }
                    }

                    // With the position at the origin, the box comes back local to the gun.
                    // CalcRBox then rotates it by Rot and places it at the gun position.
                    AnimPlayer.SetPos( 0, 0 );
                    // The collision box follows the animation frame, so it changes during the
                    // firing cycle.
                    AnimPlayer.GetRect( AM.MortarGunShoot1, AM.MortarGunShoot1_CollisionBox, GunPaintTime );
                    int BoxMinX = Global.Res1;
                    int BoxMaxX = Global.Res2;
                    int BoxMinY = Global.Res3;
                    int BoxMaxY = Global.Res4;

                    CalcRadialVec16( Rot );
                    int BoxVec1X = Global.Res1;
                    int BoxVec1Y = Global.Res2;
                    CalcRBox( MDStart + 7, BoxMinX, BoxMaxX, BoxMinY, BoxMaxY, GunPosX, GunPosY, BoxVec1X, BoxVec1Y );
                }
                break;
            }
        }
        else
        {
          Data[ MDStart + 1 ] = 0;
          Data[ MDStart + 2 ] = Time;
        }

        Data[ MDStart + 15 ] = UpdateScraps( Data[ MDStart + 15 ] );
    }

    static void EnumMortarDefenseCollGeom( int MDStart )
    {
        // Only the armed state 1 takes hits. State 2 is destroyed.
        if ( Data[ MDStart + 1 ] != 1 )
            return;

        if ( YieldCollRBox( MDStart + 7 ) )
        {
            if ( CollDamage == Integer.MAX_VALUE )
                Data[ MDStart + 6 ] = 0;
            else
                Data[ MDStart + 6 ] -= CollDamage;

            if ( Data[ MDStart + 6 ] > 0 )
            {
                CalcMortarDefensePos( MDStart );
                int RefWX = Global.Res1;
                int RefWY = Global.Res2;
                Data[ MDStart + 15 ] = AddDebris( Data[ MDStart + 15 ], DebrisPosX - RefWX, DebrisPosY - RefWY );
            }
            else
            {
                Data[ MDStart + 1 ] = 2;
                Data[ MDStart + 2 ] = Time;
                Data[ MDStart + 15 ] = AddDeathScraps( Data[ MDStart + 15 ], 0, 0 );

                int BonusType = Data[ MDStart + 16 ];
                if ( BonusType != 0 )
                {
                    CalcMortarDefensePos( MDStart );
                    AddBonus( BonusType, Global.Res1, Global.Res2 );
                }

                HandleWeakEnemyDeath( 5000 );
            }

            EndHandleColl();
        }
    }

    static void PaintMortarDefense( int MDStart )
    {
        CalcMortarDefensePos( MDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        if ( RectOverlapsRealViewport( RefWX + AM.MortarDefense_VisBoxMinX, RefWX + AM.MortarDefense_VisBoxMaxX, RefWY + AM.MortarDefense_VisBoxMinY, RefWY + AM.MortarDefense_VisBoxMaxY ) )
        {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate( RefWX, RefWY );

            AnimPlayer.Paint( AM.MortarDefense, 0 );

            switch ( Data[ MDStart + 1 ] )
            {
                case 0:
                case 1:
                {
                    AnimPlayer.Translate( AM.MortarDefense_GunPosX, AM.MortarDefense_GunPosY );

                    int Rot, GunPaintTime;
                    if ( PlayMode == 2 )
                    {
                        Rot = 12;
                        GunPaintTime = 1000;
                    }
                    else
                    {
                        int GunPosX = RefWX + AM.MortarDefense_GunPosX;
                        int GunPosY = RefWY + AM.MortarDefense_GunPosY;
                        CalcShootTargetPos( GunPosX, GunPosY );
                        int TargetDirX = Global.Res1 - GunPosX;
                        int TargetDirY = Global.Res2 - GunPosY;
                        Rot = FindClosestDir16( TargetDirX, TargetDirY );
                        // State 0 has no running shot cycle, so a fixed frame is painted.
                        if ( Data[ MDStart + 1 ] == 0 )
                            GunPaintTime = 1000;
                        else
                            GunPaintTime = (Time - Data[ MDStart + 2 ]) % (20*3);
                    }

                    PaintMortarGun( Rot, GunPaintTime );
                }
                break;

                case 2:
                    PaintFireHole();
                    break;
            }

            AnimPlayer.RestoreTransform();
        }
    }

    static void CalcMortarDefensePos( int MDStart )
    {
        Global.Res1 = Data[ MDStart + 3 ];
        Global.Res2 = Data[ MDStart + 4 ];
        int MountedGirder = Data[ MDStart + 5 ];
        if ( MountedGirder != 0 )
        {
            Global.Res1 += Data[ MountedGirder + 0 ];
            Global.Res2 += Data[ MountedGirder + 1 ];
        }
    }

    static void UpdateSunkenDefense( int SDStart )
    {
        CalcSunkenDefensePos( SDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        int State = Data[ SDStart + 1 ];
        if ( State == 0 )
        {
            if ( RectIsInsideRefViewport( RefWX + AM.SunkenDefense_ActivateBoxMinX, RefWX + AM.SunkenDefense_ActivateBoxMaxX, RefWY + AM.SunkenDefense_ActivateBoxMinY, RefWY + AM.SunkenDefense_ActivateBoxMaxY ) )
            {
                // Sunken record fields: +1 state, +2 tick the state began, +6 hit points, +7
                // scraps.
                Data[ SDStart + 6 ] = (PlayMode == 2) ? 40 : 40;
                NumWeakEnemies++;
                Data[ SDStart + 1 ] = 1;
                Data[ SDStart + 2 ] = Time;
                UpdateSunkenDefense( SDStart );
              return;
            }
        }
        else if ( RectOverlapsRefViewport( RefWX + AM.SunkenDefense_VisBoxMinX, RefWX + AM.SunkenDefense_VisBoxMaxX, RefWY + AM.SunkenDefense_VisBoxMinY, RefWY + AM.SunkenDefense_VisBoxMaxY ) )
        {
            switch ( State )
            {
                case 1:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                  if ( ElapsedTime == AM.SunkenDefense_Duration )
                    {
                        // PlayMode 2 skips the aimed state 2 and goes through state 3 to state 4.
                        if ( PlayMode == 2 )
                            Data[ SDStart + 1 ] = 3;
                        else
                            Data[ SDStart + 1 ] = 2;
                        Data[ SDStart + 2 ] = Time;
                        UpdateSunkenDefense( SDStart );
                        return;
                    }
                }
                break;

                case 2:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                    // An aimed shot every 60 ticks, the first on the tick state 2 begins.
                    if ( ElapsedTime % (20*3) == 0 )
                    {
                        int BulletPosX = RefWX + AM.SunkenDefense_BulletPosX;
                        int BulletPosY = RefWY + AM.SunkenDefense_BulletPosY;
                        CalcShootTargetPos( BulletPosX, BulletPosY );
                        int TargetDirX = Global.Res1 - BulletPosX;
                        int TargetDirY = Global.Res2 - BulletPosY;

                        CalcVel( TargetDirX, TargetDirY, Script.SunkenDefense_fBulletSpeed );
                        int BulletVelX = Global.Res1;
                        int BulletVelY = Global.Res2;

                        BeginNewBullet();
                        NewBullet_SetType( 8 );
                        NewBullet_SetDamage( 40 );
                        NewBullet_SetPos( BulletPosX, BulletPosY );
                        NewBullet_SetVel( BulletVelX, BulletVelY );
                        EndNewBullet();
                    }
                }
                break;

                case 3:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                    // State 3 lasts exactly 90 ticks before state 4. The equality needs an update
                    // on every tick.
                    if ( ElapsedTime == 3*3*10 )
                    {
                        Data[ SDStart + 1 ] = 4;
                        Data[ SDStart + 2 ] = Time;
                        UpdateSunkenDefense( SDStart );
                        return;
                    }
                }
                break;

                case 4:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                    // State 4 releases a bullet with zero X velocity every 80 ticks, starting on
                    // its first tick.
                    if ( ElapsedTime % (4*20) == 0 )
                    {
                        int BulletPosX = RefWX + AM.SunkenDefense_BulletPosX;
                        int BulletPosY = RefWY + AM.SunkenDefense_BulletPosY;
                        int BulletDamage = 15;
                        BeginNewBullet();
                          NewBullet_SetType( 12 );
                          NewBullet_SetDamage( BulletDamage );
                          NewBullet_SetPos( BulletPosX, BulletPosY );
                          NewBullet_SetVel( 0x00, Script.Bombing_fSunkenDefenseBulletSpeed );
                        EndNewBullet();
                    }
                }
                break;
            }
        }
        else
        {
          Data[ SDStart + 1 ] = 0;
          Data[ SDStart + 2 ] = Time;
        }

        // All paths that don't return early reach this, so scraps keep animating while idle or
        // after death.
        Data[ SDStart + 7 ] = UpdateScraps( Data[ SDStart + 7 ] );
    }

/**
 * Data is one flat int pool that holds every thing's record. A record is addressed by its start
 * index, and its type is at +0.
 */
    /**
     * Record layout: +1 state, +2 tick the state began, +3/+4 position relative to the anchor at
     * +5, +6 health, +7 scraps head, +8 bonus type (0 for none).
     */
    static void EnumSunkenDefenseCollGeom(int SDStart) {
        int state = Data[SDStart + 1];
        // Only states 1..4 can be hit: 0 is still sunken, 5 is destroyed
        if (state == 1 || state == 2 || state == 3 || state == 4) {
            CalcSunkenDefensePos(SDStart);
            // CalcSunkenDefensePos returns its result through Global.Res1/Res2, which later calls
            // overwrite, so the values are copied at once.
            int posX = Global.Res1;
            int posY = Global.Res2;
            if (YieldCollABox(AM.SunkenDefense_CollisionBoxMinX + posX, AM.SunkenDefense_CollisionBoxMaxX + posX,
                    AM.SunkenDefense_CollisionBoxMinY + posY, AM.SunkenDefense_CollisionBoxMaxY + posY)) {
                // A damage of Integer.MAX_VALUE destroys the target outright, whatever its health.
                if (CollDamage == Integer.MAX_VALUE) {
                    Data[SDStart + 6] = 0; // Health
                } else {
                    Data[SDStart + 6] -= CollDamage;
                }
                if (Data[SDStart + 6] > 0) {
                    // Debris is stored relative to the thing. For example, a hit at x 120 on a
                    // thing at x 100 gives 20.
                    Data[SDStart + 7] = AddDebris(Data[SDStart + 7], DebrisPosX - posX, DebrisPosY - posY);
                } else {
                    // State 5 is final, and the tick of death is kept in +2.
                    Data[SDStart + 1] = 5;
                    Data[SDStart + 2] = Time;
                    Data[SDStart + 7] = AddDeathScraps(Data[SDStart + 7], 0, 0);
                    int bonusType = Data[SDStart + 8];
                    if (bonusType != 0)
                        AddBonus(bonusType, posX, posY);
                    HandleWeakEnemyDeath(2000);
                }
                EndHandleColl();
            }
        }
    }

    static void PaintSunkenDefense(int SDStart) {
        CalcSunkenDefensePos(SDStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.SunkenDefense_VisBoxMinX + posX, AM.SunkenDefense_VisBoxMaxX + posX,
                AM.SunkenDefense_VisBoxMinY + posY, AM.SunkenDefense_VisBoxMaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int state = Data[SDStart + 1];
            switch (state) {
                case 0:
                    AnimPlayer.Paint(AM.SunkenDefense, 0);
                    break;
                case 1:
                    // Rising out of the ground
                    AnimPlayer.Paint(AM.SunkenDefense, Time - Data[SDStart + 2]);
                    break;
                case 2:
                case 3:
                case 4:
                    AnimPlayer.Paint(AM.SunkenDefense, AM.SunkenDefense_Duration - 1);
                    break;
                case 5:
                    AnimPlayer.Paint(AM.SunkenDefense, AM.SunkenDefense_Duration - 1);
                    PaintFireHole();
                    break;
            }
            AnimPlayer.RestoreTransform();
        }
    }

    static void CalcSunkenDefensePos(int SDStart) {
        Global.Res1 = Data[SDStart + 3];
        Global.Res2 = Data[SDStart + 4];
        int anchor = Data[SDStart + 5];
        // An anchor of 0 means no parent. Otherwise the anchor is the Data index of another
        // record, and its first two slots are added as an offset.
        if (anchor != 0) {
            Global.Res1 += Data[anchor + 0];
            Global.Res2 += Data[anchor + 1];
        }
    }

    /**
     * Record layout: +1 state, +2 tick the state began, +3 path offset, +4 distance along the
     * path, +5 direction (0 forward, 1 back), +6/+7 cached position, +8 rotation value (3 is
     * subtracted before use), +9 health, box from +10, +14 scraps head. The states run 0 → 1 → 2 →
     * 3 (repeats) → 4 → 1, and 5 is dead.
     */
    static void UpdateLaser(int LaserStart) {
        int state = Data[LaserStart + 1];
        int fDisp = Data[LaserStart + 4];
        if (state == 3) {
            // Move along the path while shooting
            int direction = Data[LaserStart + 5];
            if (direction == 0) {
                fDisp += Script.Laser_fSpeed;
            } else if (direction == 1) {
                // Backward travel stops at 0 and never goes negative.
                fDisp = Math.max(fDisp - Script.Laser_fSpeed, 0);
            }
            Data[LaserStart + 4] = fDisp;
        }
        int pathOffset = Data[LaserStart + 3];
        CalcPathPoint(pathOffset, fDisp);
        int posX = Global.Res1;
        int posY = Global.Res2;
        // The position is cached at +6/+7 for debris offsets and painting. It is computed even in
        // state 5, so the wreck and its scraps stay on the path point.
        Data[LaserStart + 6] = posX;
        Data[LaserStart + 7] = posY;
        if (state != 5) {
            AnimPlayer.SetPos(posX, posY);
            AnimPlayer.Rotate(Data[LaserStart + 8] - 3);
            AnimPlayer.TransformRect(AM.Laser_HullCollisionBoxMinX, AM.Laser_HullCollisionBoxMaxX,
                    AM.Laser_HullCollisionBoxMinY, AM.Laser_HullCollisionBoxMaxY);
            // TransformRect writes to the shared Global.Res1..Res4. The hull box is copied out
            // here because state 3 overwrites those values with the ray box.
            int boxMinX = Global.Res1;
            int boxMaxX = Global.Res2;
            int boxMinY = Global.Res3;
            int boxMaxY = Global.Res4;
            SetABox(LaserStart + 10, boxMinX, boxMaxX, boxMinY, boxMaxY);
            switch (state) {
                case 0:
                    // Activate once fully visible
                    if (RectIsInsideRefViewport(boxMinX, boxMaxX, boxMinY, boxMaxY)) {
                        Data[LaserStart + 5] = 0;
                        Data[LaserStart + 9] = 100; // Health
                        // The laser is counted as a weak enemy once, when it leaves state 0.
                        NumWeakEnemies++;
                        Data[LaserStart + 1] = 1;
                        Data[LaserStart + 2] = Time;
                        // After a state change the function runs again so the new state acts on
                        // this same tick. The return stops the outer call from also updating the
                        // scraps, which the inner call already did.
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
                case 1:
                    // Every state change tests for exact equality, so it fires only on that one
                    // tick. It is missed if Time moves on by more than one between updates.
                    if (Time - Data[LaserStart + 2] == 30) {
                        Data[LaserStart + 1] = 2;
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
                case 2:
                    if (Time - Data[LaserStart + 2] == AM.Laser_ShootStartDuration) {
                        Data[LaserStart + 1] = 3;
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
                case 3:
                    if (Time - Data[LaserStart + 2] == AM.Laser_ShootCycleDuration) {
                        // Shooting repeats only while the laser is strictly inside its path.
                        // Forward travel is never clamped, so reaching or passing GetPathLen ends
                        // the cycle, and so does being pushed back to 0.
                        if (fDisp != 0 && fDisp < GetPathLen(pathOffset)) {
                            Data[LaserStart + 1] = 3;
                        } else {
                            Data[LaserStart + 1] = 4;
                        }
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    AnimPlayer.TransformRect(AM.Laser_RayCollisionBoxMinX, AM.Laser_RayCollisionBoxMaxX,
                            AM.Laser_RayCollisionBoxMinY, AM.Laser_RayCollisionBoxMaxY);
                    if (Hero.TestColl(Global.Res1, Global.Res2, Global.Res3, Global.Res4)) {
                        Hero.TakeDamage(4);
                    }
                    break;
                case 4:
                    if (Time - Data[LaserStart + 2] == AM.Laser_ShootEndDuration) {
                        // Reverse the direction of travel
                        int direction = Data[LaserStart + 5];
                        // The direction flips between 0 and 1. Any other value is left unchanged.
                        if (direction == 0) {
                            Data[LaserStart + 5] = 1;
                        } else if (direction == 1) {
                            Data[LaserStart + 5] = 0;
                        }
                        Data[LaserStart + 1] = 1;
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
            }
        }
        Data[LaserStart + 14] = UpdateScraps(Data[LaserStart + 14]);
    }

    static void EnumLaserCollGeom(int LaserStart) {
        int state = Data[LaserStart + 1];
        // States 0 (not yet active) and 5 (dead) take no hits. The box at +10 is the one last set
        // by UpdateLaser.
        if (state != 0 && state != 5 && YieldCollABox(LaserStart + 10)) {
            if (CollDamage == Integer.MAX_VALUE) {
                Data[LaserStart + 9] = 0; // Health
            } else {
                Data[LaserStart + 9] -= CollDamage;
            }
            if (Data[LaserStart + 9] > 0) {
                int laserPosX = Data[LaserStart + 6];
                int laserPosY = Data[LaserStart + 7];
                Data[LaserStart + 14] = AddDebris(Data[LaserStart + 14], DebrisPosX - laserPosX, DebrisPosY - laserPosY);
            } else {
                Data[LaserStart + 1] = 5;
                Data[LaserStart + 14] = AddDeathScraps(Data[LaserStart + 14], 0, 0);
                HandleWeakEnemyDeath(5000);
            }
            EndHandleColl();
        }
    }

    static void PaintLaser(int LaserStart) {
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(Data[LaserStart + 6], Data[LaserStart + 7]);
        AnimPlayer.Rotate(Data[LaserStart + 8] - 3);
        int stateTime = Time - Data[LaserStart + 2];
        int state = Data[LaserStart + 1];
        // States 0 and 1 paint frame 0.
        int frame = 0;
        switch (state) {
            case 2:
                frame = AM.Laser_ShootStartStart + stateTime;
                break;
            case 3:
                frame = AM.Laser_ShootCycleStart + stateTime;
                break;
            case 4:
                frame = AM.Laser_ShootEndStart + stateTime;
                break;
            case 5:
                // Once stateTime passes DeathDuration - 1, the death animation holds its last
                // frame.
                frame = AM.Laser_DeathStart + Math.min(stateTime, AM.Laser_DeathDuration - 1);
                break;
        }
        AnimPlayer.Paint(AM.Laser, frame);
        AnimPlayer.RestoreTransform();
    }

    static void PaintRadar(int RadarStart) {
        int posX = Data[RadarStart + 1];
        int posY = Data[RadarStart + 2];
        int anchor = Data[RadarStart + 3];
        if (anchor != 0) {
            posX += Data[anchor + 0];
            posY += Data[anchor + 1];
        }
        if (RectOverlapsRealViewport(AM.Radar_MinX + posX, AM.Radar_MaxX + posX, AM.Radar_MinY + posY, AM.Radar_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            AnimPlayer.Paint(AM.Radar, Time);
            AnimPlayer.RestoreTransform();
        }
    }

    /**
     * The box bounds are passed in relative to the building position.
     */
    static void UpdateBuilding(int BuildingStart, int CollBoxMinX, int CollBoxMaxX, int CollBoxMinY, int CollBoxMaxY) {
        // Health is at +4. Once it reaches 0, the box is no longer refreshed and
        // EnumBuildingCollGeom ignores the building. The scraps still update every call.
        if (Data[BuildingStart + 4] > 0) {
            CalcBuildingPos(BuildingStart);
            int posX = Global.Res1;
            int posY = Global.Res2;
            SetABox(BuildingStart + 5, CollBoxMinX + posX, posX + CollBoxMaxX, CollBoxMinY + posY, posY + CollBoxMaxY);
        }
        Data[BuildingStart + 9] = UpdateScraps(Data[BuildingStart + 9]);
    }

    /**
     * Score is awarded only on the hit that brings health to 0 or below.
     */
    static void EnumBuildingCollGeom(int BuildingStart, int Score) {
        if (Data[BuildingStart + 4] > 0 && YieldCollABox(BuildingStart + 5)) {
            if (CollDamage == Integer.MAX_VALUE) {
                Data[BuildingStart + 4] = 0; // Health
            } else {
                Data[BuildingStart + 4] -= CollDamage;
            }
            if (Data[BuildingStart + 4] > 0) {
                CalcBuildingPos(BuildingStart);
                int posX = Global.Res1;
                int posY = Global.Res2;
                Data[BuildingStart + 9] = AddDebris(Data[BuildingStart + 9], DebrisPosX - posX, DebrisPosY - posY);
            } else {
                Data[BuildingStart + 9] = AddDeathScraps(Data[BuildingStart + 9], 0, 0);
                ShakeCam();
                AddScore(Score);
            }
            EndHandleColl();
        }
    }

    static void PaintWinterBuilding1(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.WinterBuilding1_MinX + posX, AM.WinterBuilding1_MaxX + posX,
                AM.WinterBuilding1_MinY + posY, AM.WinterBuilding1_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            // A living building shows frame 0, and a dead one loops through its dead range. For
            // example, DeadStart 10, DeadDuration 4 and Time 7 give frame 13.
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.WinterBuilding1_DeadStart + Time % AM.WinterBuilding1_DeadDuration;
            AnimPlayer.Paint(AM.WinterBuilding1, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintWinterBuilding2(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.WinterBuilding2_MinX + posX, AM.WinterBuilding2_MaxX + posX,
                AM.WinterBuilding2_MinY + posY, AM.WinterBuilding2_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.WinterBuilding2_DeadStart + Time % AM.WinterBuilding2_DeadDuration;
            AnimPlayer.Paint(AM.WinterBuilding2, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintWinterBuilding3(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.WinterBuilding3_MinX + posX, AM.WinterBuilding3_MaxX + posX,
                AM.WinterBuilding3_MinY + posY, AM.WinterBuilding3_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.WinterBuilding3_DeadStart + Time % AM.WinterBuilding3_DeadDuration;
            AnimPlayer.Paint(AM.WinterBuilding3, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintDesertBuilding1(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.DesertBuilding1_MinX + posX, AM.DesertBuilding1_MaxX + posX,
                AM.DesertBuilding1_MinY + posY, AM.DesertBuilding1_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.DesertBuilding1_DeadStart + Time % AM.DesertBuilding1_DeadDuration;
            AnimPlayer.Paint(AM.DesertBuilding1, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintDesertBuilding2(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.DesertBuilding2_MinX + posX, AM.DesertBuilding2_MaxX + posX,
                AM.DesertBuilding2_MinY + posY, AM.DesertBuilding2_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.DesertBuilding2_DeadStart + Time % AM.DesertBuilding2_DeadDuration;
            AnimPlayer.Paint(AM.DesertBuilding2, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintDesertBuilding3(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.DesertBuilding3_MinX + posX, AM.DesertBuilding3_MaxX + posX,
                AM.DesertBuilding3_MinY + posY, AM.DesertBuilding3_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.DesertBuilding3_DeadStart + Time % AM.DesertBuilding3_DeadDuration;
            AnimPlayer.Paint(AM.DesertBuilding3, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintTechBuilding1(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.TechBuilding1_MinX + posX, AM.TechBuilding1_MaxX + posX,
                AM.TechBuilding1_MinY + posY, AM.TechBuilding1_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.TechBuilding1_DeadStart + Time % AM.TechBuilding1_DeadDuration;
            AnimPlayer.Paint(AM.TechBuilding1, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintTechBuilding2(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.TechBuilding2_MinX + posX, AM.TechBuilding2_MaxX + posX,
                AM.TechBuilding2_MinY + posY, AM.TechBuilding2_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.TechBuilding2_DeadStart + Time % AM.TechBuilding2_DeadDuration;
            AnimPlayer.Paint(AM.TechBuilding2, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintTechBuilding3(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.TechBuilding3_MinX + posX, AM.TechBuilding3_MaxX + posX,
                AM.TechBuilding3_MinY + posY, AM.TechBuilding3_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.TechBuilding3_DeadStart + Time % AM.TechBuilding3_DeadDuration;
            AnimPlayer.Paint(AM.TechBuilding3, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void CalcBuildingPos(int BuildingStart) {
        Global.Res1 = Data[BuildingStart + 1];
        Global.Res2 = Data[BuildingStart + 2];
        int anchor = Data[BuildingStart + 3];
        if (anchor != 0) {
            Global.Res1 += Data[anchor + 0];
            Global.Res2 += Data[anchor + 1];
        }
    }

    /**
     * This walks consecutive records from Start up to End, using CalcThingEnd to find where each
     * one ends. The slot holding the scraps head and the way the position is found both depend on
     * the type. Types not listed have no scraps painted.
     */
    static void PaintThingScraps(int Start, int End) {
        while (Start < End) {
            int thingType = Data[Start + 0];
            int thingEnd = CalcThingEnd(Start, thingType);
            int scraps;
            // A scraps head of -1 means the thing has no scraps
            switch (thingType) {
                case 0:
                    scraps = Data[Start + 16];
                    if (scraps != -1) {
                        CalcRocketDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 1:
                    scraps = Data[Start + 16];
                    if (scraps != -1) {
                        CalcVulcanDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 2:
                    scraps = Data[Start + 15];
                    if (scraps != -1) {
                        CalcMortarDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 3:
                    scraps = Data[Start + 7];
                    if (scraps != -1) {
                        CalcSunkenDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 4:
                    scraps = Data[Start + 14];
                    if (scraps != -1) {
                        // Type 4 records paint at their cached position in +6/+7 rather than from
                        // an anchor calculation.
                        PaintScraps(scraps, Data[Start + 6], Data[Start + 7]);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    scraps = Data[Start + 9];
                    if (scraps != -1) {
                        CalcBuildingPos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                default:
                    break;
            }
            Start = thingEnd;
        }
    }

// This file is one excerpt of the Map class, the 22nd of 25 parts. It covers marking the animations
// used by map things, and creating, updating, removing and painting bonus pickups. The members
// below are declared in other parts and are used here:
//   static void CalcPathPoint(int PathOffset, int fDisp)
//   static int GetFirstPathMarkerOffset(int PathOffset)
//   static void UnpackPathMarker(int PathOffset, int MarkerOffset)
//   static boolean RectOverlapsRefViewport(int MinX, int MaxX, int MinY, int MaxY)
//   static boolean RectOverlapsRealViewport(int MinX, int MaxX, int MinY, int MaxY)
//   static void MarkAnimsForMortarGun()
//   static void CalcShadowPos(int HullPosX, int HullPosY)
//   static int CalcThingEnd(int ThingStart, int ThingType)
//   static void CalcBonusBodyBounds(int BonusIndex)
	final static int THING_MORTAR			= 2;
	final static int THING_RADAR			= 5;
	final static int THING_WINTER_BUILD_1	= 6;
	final static int THING_WINTER_BUILD_2	= 7;
	final static int THING_WINTER_BUILD_3	= 8;
	final static int THING_DESERT_BUILD_1	= 9;
	final static int THING_DESERT_BUILD_2	= 10;
	final static int THING_DESERT_BUILD_3	= 11;
	final static int THING_TECH_BUILD_1		= 12;
	final static int THING_TECH_BUILD_2		= 13;
	final static int THING_TECH_BUILD_3		= 14;

	final static int BONUS_SCORE_1		= 1;
	final static int BONUS_SCORE_2		= 2;
	final static int BONUS_SCORE_3		= 3;
	final static int BONUS_WEAPON		= 4;
	final static int BONUS_GODMODE		= 5;
	final static int BONUS_FASTSHOOT	= 6;
	final static int BONUS_ARMOR_1		= 7;
	final static int BONUS_ARMOR_2		= 8;
	final static int BONUS_ARMOR_3		= 9;
	final static int BONUS_LIFE			= 10;
	final static int BONUS_HEALTH_1		= 11;
	final static int BONUS_HEALTH_2		= 12;
	final static int BONUS_HEALTH_3		= 13;
	final static int BONUS_ULTIMATE		= 14;

	final static int PLAYMODE_NORMAL		= 0;

	final static int BONUS_STATE_OUTVIEW	= 0;
	final static int BONUS_STATE_INVIEW		= 1;

	final static int BEHAVIOR_STATIC		= 0;
	final static int BEHAVIOR_ALONGPATH		= 1;
	final static int BEHAVIOR_FLOATING		= 2;

	final static int MAX_BONUSES		= 250;



	static final byte Bonuses_Type[] = new byte[MAX_BONUSES];
	static final byte Bonuses_Behavior[] = new byte[MAX_BONUSES];
	static final byte Bonuses_State[] = new byte[MAX_BONUSES];
	static final int Bonuses_PosX[] = new int[MAX_BONUSES];
	static final int Bonuses_PosY[] = new int[MAX_BONUSES];
	static final int Bonuses_CreateTime[] = new int[MAX_BONUSES];
	static final char Bonuses_PathOffset[] = new char[MAX_BONUSES];
	static final int Bonuses_fDisp[] = new int[MAX_BONUSES];
	static final int Bonuses_fSpeed[] = new int[MAX_BONUSES];
	static final char Bonuses_PathMarkerOffset[] = new char[MAX_BONUSES];
	static final short Bonuses_RelPosX[] = new short[MAX_BONUSES];
	static final int Bonuses_fRelPosY[] = new int[MAX_BONUSES];

	/**
	 * Walks the variable-length thing records from Things1Start up to ThingsEnd and marks the
	 * animations each present thing type needs.
	 */
	static void MarkAnimsForThings()
	{
		int ThingsPtr = Things1Start;
		// Each thing type has one flag, so its animations are marked only once, however many
		// things of that type the map holds.
		int VulcanFlag=0, RocketFlag=0, MortarFlag=0, SunkenFlag=0, LaserFlag=0, RadarFlag=0;
		int WinterBuilding1Flag=0, WinterBuilding2Flag=0, WinterBuilding3Flag=0;
		int DesertBuilding1Flag=0, DesertBuilding2Flag=0, DesertBuilding3Flag=0;
		int TechBuilding1Flag=0, TechBuilding2Flag=0, TechBuilding3Flag=0;

		while(ThingsPtr < ThingsEnd)
		{
			int ThingType = Data[ThingsPtr+0];
			// The pointer is advanced before the switch, so a thing type without a case is still
			// skipped correctly.
			ThingsPtr = CalcThingEnd(ThingsPtr, ThingType);

			switch(ThingType)
			{
				case THING_ROCKET_DEFENSE:
					if(RocketFlag == 0)
					{
						AnimPlayer.Mark(AM.RocketDefenseEmerge, 1);
						AnimPlayer.Mark(AM.RocketDefenseNormal, 1);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot1, 15);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot2, 15);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot3, 15);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot4, 15);
						RocketFlag=1;
					}
					break;

				case THING_VULCAN_DEFENSE:
					if(VulcanFlag == 0)
					{
						AnimPlayer.Mark(AM.VulcanDefenseEmerge, 1);
						AnimPlayer.Mark(AM.VulcanDefenseNormal, 1);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot1, 15);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot2, 15);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot3, 15);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot4, 15);
						VulcanFlag=1;
					}
					break;

				case THING_MORTAR:
					if(MortarFlag == 0)
					{
						AnimPlayer.Mark(AM.MortarDefense, 1);
						MarkAnimsForMortarGun();
						MortarFlag=1;
					}
					break;

				case THING_SUNKEN_DEFENSE:
					if(SunkenFlag == 0)
					{
						AnimPlayer.Mark(AM.SunkenDefense, 1);
						SunkenFlag=1;
					}
					break;

				case THING_LASER:
					if(LaserFlag == 0)
					{
						AnimPlayer.Mark(AM.Laser, 15);
						LaserFlag=1;
					}
					break;

				case THING_RADAR:
					if(RadarFlag == 0)
					{
						AnimPlayer.Mark(AM.Radar, 1);
						RadarFlag=1;
					}
					break;

				case THING_WINTER_BUILD_1:
					if(WinterBuilding1Flag == 0)
					{
						AnimPlayer.Mark(AM.WinterBuilding1, 1);
						WinterBuilding1Flag=1;
					}
					break;

				case THING_WINTER_BUILD_2:
					if(WinterBuilding2Flag == 0)
					{
						AnimPlayer.Mark(AM.WinterBuilding2, 1);
						WinterBuilding2Flag=1;
					}
					break;

				case THING_WINTER_BUILD_3:
					if(WinterBuilding3Flag == 0)
					{
						AnimPlayer.Mark(AM.WinterBuilding3, 1);
						WinterBuilding3Flag=1;
					}
					break;

				case THING_DESERT_BUILD_1:
					if(DesertBuilding1Flag == 0)
					{
						AnimPlayer.Mark(AM.DesertBuilding1, 1);
						DesertBuilding1Flag=1;
					}
					break;

				case THING_DESERT_BUILD_2:
					if(DesertBuilding2Flag == 0)
					{
						AnimPlayer.Mark(AM.DesertBuilding2, 1);
						DesertBuilding2Flag=1;
					}
					break;

				case THING_DESERT_BUILD_3:
					if(DesertBuilding3Flag == 0)
					{
						AnimPlayer.Mark(AM.DesertBuilding3, 1);
						DesertBuilding3Flag=1;
					}
					break;

				case THING_TECH_BUILD_1:
					if(TechBuilding1Flag == 0)
					{
						AnimPlayer.Mark(AM.TechBuilding1, 1);
						TechBuilding1Flag=1;
					}
					break;

				case THING_TECH_BUILD_2:
					if(TechBuilding2Flag == 0)
					{
						AnimPlayer.Mark(AM.TechBuilding2, 1);
						TechBuilding2Flag=1;
					}
					break;

				case THING_TECH_BUILD_3:
					if(TechBuilding3Flag == 0)
					{
						AnimPlayer.Mark(AM.TechBuilding3, 1);
						TechBuilding3Flag=1;
					}
					break;
			}
		}
	}

	static void InitBonuses()
	{
		// Stream layout: a count byte, then for each bonus a type byte followed by two coordinates
		// read through Read2Coords.
		NumBonuses = Global.ReadUnsignedByte();

		for(int i=0; i<NumBonuses; ++i)
		{
			int Type = Global.ReadUnsignedByte();

			Bonuses_Type[i] = (byte)Type;
			// Bonuses read from the map are always static. RelPosX and fRelPosY are left untouched
			// because only floating bonuses read them.
			Bonuses_Behavior[i] = BEHAVIOR_STATIC;		// Init
			Bonuses_State[i] = BONUS_STATE_OUTVIEW;
			Global.Read2Coords();
			Bonuses_PosX[i] = Global.Res1;
			Bonuses_PosY[i] = Global.Res2;
			Bonuses_CreateTime[i] = Time;
			Bonuses_PathOffset[i] = 0;
			// Both values equal Integer.MIN_VALUE. UpdateBonuses reads displacement and speed only
			// for along-path bonuses.
			Bonuses_fDisp[i] = 0x80000000;
			Bonuses_fSpeed[i] = 0x80000000;
			Bonuses_PathMarkerOffset[i] = 0;
		}
	}

	static void AddBonus(int Type, int PosX, int PosY)
	{
		// When the table is full, the bonus is dropped without notice.
		if(NumBonuses < MAX_BONUSES)
		{
			// Types of 50 and above encode a floating bonus, and 50 is subtracted to get the real
			// type. For example, 54 becomes a floating BONUS_WEAPON.
			if(Type < 50)
				Bonuses_Behavior[NumBonuses] = BEHAVIOR_STATIC;
			else
			{
				Type -= 50;
				Bonuses_Behavior[NumBonuses] = BEHAVIOR_FLOATING;

				// Floating bonuses store their position relative to the reference camera so that
				// they move with it. X is kept in a short, and Y is kept in fixed point so the
				// float speed can move it by fractions.
				Bonuses_RelPosX[NumBonuses] = (short)(PosX - RefCamPosX);
				Bonuses_fRelPosY[NumBonuses] = Global.FixedFromInt(PosY - RefCamPosY);
			}

			Bonuses_Type[NumBonuses] = (byte)Type;
			Bonuses_State[NumBonuses] = BONUS_STATE_OUTVIEW;
			Bonuses_PosX[NumBonuses] = PosX;
			Bonuses_PosY[NumBonuses] = PosY;
			Bonuses_CreateTime[NumBonuses] = Time;
			Bonuses_PathOffset[NumBonuses] = 0;
			Bonuses_fDisp[NumBonuses] = 0x80000000;
			Bonuses_fSpeed[NumBonuses] = 0x80000000;
			Bonuses_PathMarkerOffset[NumBonuses] = 0;

			NumBonuses++;
		}
	}
	
	// Adds a bonus that floats relative to the camera position.
	static void AddFloatingBonus(int Type, int PosX, int PosY)
	{
		AddBonus(Type+50, PosX, PosY);
	}

	static void AddBonusWithPath(int Type, int PathOffset)
	{
		if (NumBonuses < MAX_BONUSES) 
		{
			Bonuses_Type[NumBonuses] = (byte)Type;
		    Bonuses_Behavior[NumBonuses] = BEHAVIOR_ALONGPATH;
		    Bonuses_State[NumBonuses] = BONUS_STATE_OUTVIEW;
		    // These are placeholders. UpdateBonuses computes the real position from the path
		    // before its first viewport test of this bonus.
		    Bonuses_PosX[NumBonuses] = -32768;
		    Bonuses_PosY[NumBonuses] = -32768;
		    Bonuses_CreateTime[NumBonuses] = Time;
		    Bonuses_PathOffset[NumBonuses] = (char)PathOffset;
		    // Displacement 0 is the start of the path. The speed comes from the script and can
		    // later be changed by speed markers.
		    Bonuses_fDisp[NumBonuses] = 0;
		    
		    Bonuses_fSpeed[NumBonuses] = Script.fBonusPathSpeed;
		    // A marker offset of 0 means there are no markers left to process.
		    Bonuses_PathMarkerOffset[NumBonuses] = (char)GetFirstPathMarkerOffset(PathOffset);
		    
		    NumBonuses++;
		}
	}
	
	static void RemoveBonus(int BonusIndex)
	{
		// This is a swap-remove: the last bonus fills the freed slot, so indices are not stable
		// and order is lost. BonusIndex must be in 0..NumBonuses-1.
		int NewNumBonuses = NumBonuses-1;

		// Removing the last entry only shrinks the count.
		if(BonusIndex != NewNumBonuses)
		{
			Bonuses_Type[BonusIndex] = Bonuses_Type[NewNumBonuses];
			Bonuses_Behavior[BonusIndex] = Bonuses_Behavior[NewNumBonuses];
			Bonuses_State[BonusIndex] = Bonuses_State[NewNumBonuses];
			Bonuses_PosX[BonusIndex] = Bonuses_PosX[NewNumBonuses];
			Bonuses_PosY[BonusIndex] = Bonuses_PosY[NewNumBonuses];
			Bonuses_CreateTime[BonusIndex] = Bonuses_CreateTime[NewNumBonuses];
			Bonuses_PathOffset[BonusIndex] = Bonuses_PathOffset[NewNumBonuses];
			Bonuses_fDisp[BonusIndex] = Bonuses_fDisp[NewNumBonuses];
			Bonuses_fSpeed[BonusIndex] = Bonuses_fSpeed[NewNumBonuses];
			Bonuses_PathMarkerOffset[BonusIndex] = Bonuses_PathMarkerOffset[NewNumBonuses];
			Bonuses_RelPosX[BonusIndex] = Bonuses_RelPosX[NewNumBonuses];
			Bonuses_fRelPosY[BonusIndex] = Bonuses_fRelPosY[NewNumBonuses];
		}

		NumBonuses = NewNumBonuses;
	}

	static void UpdateBonuses()
	{
		// A removed bonus is replaced by the last one, so the index only advances when nothing was removed.
		int i=0;
		while(i<NumBonuses)
		{
			int BonusBehavior = Bonuses_Behavior[i];		// Extract some properties

			if(BonusBehavior == BEHAVIOR_ALONGPATH)
			{
				int PathOffset = Bonuses_PathOffset[i];

				if(Time != Bonuses_CreateTime[i])	// Don't move if in creation frame.
					Bonuses_fDisp[i] += Bonuses_fSpeed[i];

				int fDisp = Bonuses_fDisp[i];
				int MarkerOffset = Bonuses_PathMarkerOffset[i];
				
				// Markers are consumed in path order. Every marker whose displacement has been
				// reached is applied, the loop stops at the first marker still ahead, and an
				// offset of 0 ends the list.
				while(MarkerOffset != 0)
				{
					UnpackPathMarker(PathOffset, MarkerOffset);
					
					// Copy the results now, because the next UnpackPathMarker or CalcPathPoint
					// call overwrites the shared Global.Res fields.
					int NextMarkerOffset = Global.Res1;
					int MarkerNbr = Global.Res2;
					int fMarkerDisp = Global.Res3;
					
					if(fDisp < fMarkerDisp)
						break;
				
					switch(MarkerNbr)
					{
						case 2:
							int NewSpeed = Global.Res4;

							// The new speed takes effect from the next frame, because this frame's
							// displacement has already been advanced.
							Bonuses_fSpeed[i] = NewSpeed;
							break;
					}
					
					MarkerOffset = NextMarkerOffset;
				}
				
				// Storing the offset of the first unreached marker lets the next frame resume
				// there, so each marker takes effect only once.
				Bonuses_PathMarkerOffset[i] = (char)MarkerOffset;
				
				// The path point is taken at the displacement already advanced this frame, before
				// the viewport and pickup tests read the position.
				CalcPathPoint(PathOffset, fDisp);
								
				Bonuses_PosX[i] = Global.Res1;
				Bonuses_PosY[i] = Global.Res2;
			}
			else
		    if(BonusBehavior == BEHAVIOR_FLOATING)
			{
				if(Time != Bonuses_CreateTime[i])	// Don't move if in creation frame.
					Bonuses_fRelPosY[i] -= Script.fBonusFloatSpeed;	
					
				Bonuses_PosX[i] = RefCamPosX + Bonuses_RelPosX[i];
				// RoundFixed turns the fixed-point Y back into whole units each frame. Subtracting
				// the float speed moves the bonus towards smaller Y.
				Bonuses_PosY[i] = RefCamPosY + Global.RoundFixed(Bonuses_fRelPosY[i]);
			}

			boolean BonusTaken = false;
			int BonusState = Bonuses_State[i];

			switch(BonusState)
			{
				// A bonus is removed only after it has been in view and then left it. A bonus
				// created off screen stays until its body first overlaps the reference viewport.
				case BONUS_STATE_OUTVIEW:
					CalcBonusBodyBounds(i);

					if(RectOverlapsRefViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4))
						Bonuses_State[i] = BONUS_STATE_INVIEW;
					break;

				case BONUS_STATE_INVIEW:
					CalcBonusBodyBounds(i);

					if(!RectOverlapsRefViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4))
					{
						// Removal moves the last bonus into slot i, so continue without advancing
						// i. That bonus is then updated in this same pass.
						RemoveBonus(i);
						continue;
					}
					break;
			}

			// The state is read again after the transition above, so a bonus can be taken on the
			// same frame it enters view.
			if(PlayMode == PLAYMODE_NORMAL && 
				Bonuses_State[i] == BONUS_STATE_INVIEW)
			{
				byte Type = Bonuses_Type[i];
				int PosX = Bonuses_PosX[i];
				int PosY = Bonuses_PosY[i];

				switch(Type)
				{
				// Collision boxes are offsets from the bonus position. A type with no case here is
				// never taken.
				case BONUS_SCORE_1:
					if(Hero.TestColl(PosX+AM.Score1Body_CollBoxMinX, PosX+AM.Score1Body_CollBoxMaxX,
						PosY+AM.Score1Body_CollBoxMinY, PosY+AM.Score1Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_SCORE_2:
					if(Hero.TestColl(PosX+AM.Score2Body_CollBoxMinX, PosX+AM.Score2Body_CollBoxMaxX,
						PosY+AM.Score2Body_CollBoxMinY, PosY+AM.Score2Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_SCORE_3:
					if(Hero.TestColl(PosX+AM.Score3Body_CollBoxMinX, PosX+AM.Score3Body_CollBoxMaxX,
						PosY+AM.Score3Body_CollBoxMinY, PosY+AM.Score3Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_WEAPON:
					if(Hero.TestColl(PosX+AM.WeaponBody_CollBoxMinX, PosX+AM.WeaponBody_CollBoxMaxX,
						PosY+AM.WeaponBody_CollBoxMinY, PosY+AM.WeaponBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_GODMODE:
					if(Hero.TestColl(PosX+AM.GodModeBody_CollBoxMinX, PosX+AM.GodModeBody_CollBoxMaxX,
						PosY+AM.GodModeBody_CollBoxMinY, PosY+AM.GodModeBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_FASTSHOOT:
					if(Hero.TestColl(PosX+AM.FastShootBody_CollBoxMinX, PosX+AM.FastShootBody_CollBoxMaxX,
						PosY+AM.FastShootBody_CollBoxMinY, PosY+AM.FastShootBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ARMOR_1:
					if(Hero.TestColl(PosX+AM.Armor1Body_CollBoxMinX, PosX+AM.Armor1Body_CollBoxMaxX,
						PosY+AM.Armor1Body_CollBoxMinY, PosY+AM.Armor1Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ARMOR_2:
					if(Hero.TestColl(PosX+AM.Armor2Body_CollBoxMinX, PosX+AM.Armor2Body_CollBoxMaxX,
						PosY+AM.Armor2Body_CollBoxMinY, PosY+AM.Armor2Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ARMOR_3:
					if(Hero.TestColl(PosX+AM.Armor3Body_CollBoxMinX, PosX+AM.Armor3Body_CollBoxMaxX,
						PosY+AM.Armor3Body_CollBoxMinY, PosY+AM.Armor3Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_LIFE:
					if(Hero.TestColl(PosX+AM.LifeBody_CollBoxMinX, PosX+AM.LifeBody_CollBoxMaxX,
						PosY+AM.LifeBody_CollBoxMinY, PosY+AM.LifeBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_HEALTH_1:
					if(Hero.TestColl(PosX+AM.Health1Body_CollBoxMinX, PosX+AM.Health1Body_CollBoxMaxX,
						PosY+AM.Health1Body_CollBoxMinY, PosY+AM.Health1Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_HEALTH_2:
					if(Hero.TestColl(PosX+AM.Health2Body_CollBoxMinX, PosX+AM.Health2Body_CollBoxMaxX,
						PosY+AM.Health2Body_CollBoxMinY, PosY+AM.Health2Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_HEALTH_3:
					if(Hero.TestColl(PosX+AM.Health3Body_CollBoxMinX, PosX+AM.Health3Body_CollBoxMaxX,
						PosY+AM.Health3Body_CollBoxMinY, PosY+AM.Health3Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ULTIMATE:
					if(Hero.TestColl(PosX+AM.UltimateBody_CollBoxMinX, PosX+AM.UltimateBody_CollBoxMaxX,
						PosY+AM.UltimateBody_CollBoxMinY, PosY+AM.UltimateBody_CollBoxMaxY))
						BonusTaken=true;
					break;
				}

				if(BonusTaken)
				{
					// The type was read before RemoveBonus overwrites slot i, so the hero receives
					// the bonus that was actually touched.
					Hero.TakeBonus(Type);
					RemoveBonus(i);
					continue;
				}
			}

			++i;
		}
	}

	// Shifts the static bonuses by the given offset.
	static void Bonuses_LoopOffset(int OffX, int OffY)
	{
		for(int i=0; i<NumBonuses; ++i)
		{
			// Floating bonuses follow RefCamPos and path bonuses are recomputed from their path
			// every frame, so only static bonuses need the shift.
			if(Bonuses_Behavior[i] == BEHAVIOR_STATIC)
			{
				Bonuses_PosX[i] += OffX;
				Bonuses_PosY[i] += OffY;
			}
		}
	}

	static void PaintBonusShadows()
	{
		// The transform is saved once. CopySavedTransform before each Translate starts every bonus
		// from that saved transform, so translations do not accumulate. RestoreTransform at the
		// end puts it back.
		AnimPlayer.SaveTransform();

		for(int i=0; i<NumBonuses; ++i)
		{
			byte Type = Bonuses_Type[i];

			// Shadows are painted for every bonus, in view or not, and are culled against the real
			// viewport rather than the reference one.
			CalcShadowPos(Bonuses_PosX[i], Bonuses_PosY[i]);
			int PosX = Global.Res1;
			int PosY = Global.Res2;

			// A type with no case keeps an all-zero rectangle and also has no paint case, so
			// nothing is drawn for it.
			int MinX=0, MaxX=0, MinY=0, MaxY=0;

			switch(Type)
			{
				// The three score bonuses share one shadow.
				case BONUS_SCORE_1:
				case BONUS_SCORE_2:
				case BONUS_SCORE_3:
				// - - - - - - - - - - OBJECT SHADOW (BONUS SCORE) - - - - - - - - - - 
				MinX  = PosX+AM.ScoreShadow_MinX;
				MaxX  = PosX+AM.ScoreShadow_MaxX;
				MinY  = PosY+AM.ScoreShadow_MinY;
				MaxY  = PosY+AM.ScoreShadow_MaxY;
				break;

				case BONUS_WEAPON:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS WEAPON) - - - - - - - - - - 
				MinX  = PosX+AM.WeaponShadow_MinX;
				MaxX  = PosX+AM.WeaponShadow_MaxX;
				MinY  = PosY+AM.WeaponShadow_MinY;
				MaxY  = PosY+AM.WeaponShadow_MaxY;
				break;

				case BONUS_GODMODE:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS GODMODE) - - - - - - - - - - 
				MinX  = PosX+AM.GodModeShadow_MinX;
				MaxX  = PosX+AM.GodModeShadow_MaxX;
				MinY  = PosY+AM.GodModeShadow_MinY;
				MaxY  = PosY+AM.GodModeShadow_MaxY;
				break;

				case BONUS_FASTSHOOT:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS FASTSHOOT) - - - - - - - - - - 
				MinX  = PosX+AM.FastShootShadow_MinX;
				MaxX  = PosX+AM.FastShootShadow_MaxX;
				MinY  = PosY+AM.FastShootShadow_MinY;
				MaxY  = PosY+AM.FastShootShadow_MaxY;
				break;

				case BONUS_ARMOR_1:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 1) - - - - - - - - - - 
				MinX  = PosX+AM.Armor1Shadow_MinX;
				MaxX  = PosX+AM.Armor1Shadow_MaxX;
				MinY  = PosY+AM.Armor1Shadow_MinY;
				MaxY  = PosY+AM.Armor1Shadow_MaxY;
				break;

				case BONUS_ARMOR_2:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 2) - - - - - - - - - - 
				MinX  = PosX+AM.Armor2Shadow_MinX;
				MaxX  = PosX+AM.Armor2Shadow_MaxX;
				MinY  = PosY+AM.Armor2Shadow_MinY;
				MaxY  = PosY+AM.Armor2Shadow_MaxY;
				break;

				case BONUS_ARMOR_3:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 3) - - - - - - - - - - 
				MinX  = PosX+AM.Armor3Shadow_MinX;
				MaxX  = PosX+AM.Armor3Shadow_MaxX;
				MinY  = PosY+AM.Armor3Shadow_MinY;
				MaxY  = PosY+AM.Armor3Shadow_MaxY;
				break;

				case BONUS_LIFE:
			    // - - - - - - - - - - OBJECT SHADOW (EXTRA LIFE) - - - - - - - - - - 
				MinX  = PosX+AM.LifeShadow_MinX;
				MaxX  = PosX+AM.LifeShadow_MaxX;
				MinY  = PosY+AM.LifeShadow_MinY;
				MaxY  = PosY+AM.LifeShadow_MaxY;
				break;

				case BONUS_HEALTH_1:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 1) - - - - - - - - - - 
				MinX  = PosX+AM.Health1Shadow_MinX;
				MaxX  = PosX+AM.Health1Shadow_MaxX;
				MinY  = PosY+AM.Health1Shadow_MinY;
				MaxY  = PosY+AM.Health1Shadow_MaxY;
				break;

				case BONUS_HEALTH_2:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 2) - - - - - - - - - - 
				MinX  = PosX+AM.Health2Shadow_MinX;
				MaxX  = PosX+AM.Health2Shadow_MaxX;
				MinY  = PosY+AM.Health2Shadow_MinY;
				MaxY  = PosY+AM.Health2Shadow_MaxY;
				break;

				case BONUS_HEALTH_3:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 3) - - - - - - - - - - 
				MinX  = PosX+AM.Health3Shadow_MinX;
				MaxX  = PosX+AM.Health3Shadow_MaxX;
				MinY  = PosY+AM.Health3Shadow_MinY;
				MaxY  = PosY+AM.Health3Shadow_MaxY;
				break;

				case BONUS_ULTIMATE:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ULTIMATE) - - - - - - - - - - 
				MinX  = PosX+AM.UltimateShadow_MinX;
				MaxX  = PosX+AM.UltimateShadow_MaxX;
				MinY  = PosY+AM.UltimateShadow_MinY;
				MaxY  = PosY+AM.UltimateShadow_MaxY;
				break;
			}

			if(RectOverlapsRealViewport(MinX, MaxX, MinY, MaxY))
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate(PosX, PosY);

				switch(Type)
				{
					case BONUS_SCORE_1:
					case BONUS_SCORE_2:
					case BONUS_SCORE_3:
						// - - - - - - - - - - OBJECT SHADOW (BONUS SCORE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.ScoreShadow, 0);
						break;

					case BONUS_WEAPON:
						// - - - - - - - - - - OBJECT SHADOW (BONUS WEAPON) - - - - - - - - - - 
						AnimPlayer.Paint(AM.WeaponShadow, 0);
						break;

					case BONUS_GODMODE:
						// - - - - - - - - - - OBJECT SHADOW (BONUS GODMODE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.GodModeShadow, 0);
						break;

					case BONUS_FASTSHOOT:
						// - - - - - - - - - - OBJECT SHADOW (BONUS FASTSHOOT) - - - - - - - - - - 
						AnimPlayer.Paint(AM.FastShootShadow, 0);
						break;

					case BONUS_ARMOR_1:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 1) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Armor1Shadow, 0);
						break;

					case BONUS_ARMOR_2:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 2) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Armor2Shadow, 0);
						break;

					case BONUS_ARMOR_3:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 3) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Armor3Shadow, 0);
						break;

					case BONUS_LIFE:
						// - - - - - - - - - - OBJECT SHADOW (EXTRA LIFE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.LifeShadow, 0);
						break;

					case BONUS_HEALTH_1:
						// - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 1) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Health1Shadow, 0);
						break;

					case BONUS_HEALTH_2:
						// - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 2) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Health2Shadow, 0);
						break;

					case BONUS_HEALTH_3:
						// - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 3) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Health3Shadow, 0);
						break;

					case BONUS_ULTIMATE:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ULTIMATE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.UltimateShadow, 0);
						break;
				}
			}
		}

		AnimPlayer.RestoreTransform();
	}

    // Bonuses

    final static byte Bonus__Score1     = 1;
    final static byte Bonus__Score2     = 2;
    final static byte Bonus__Score3     = 3;
    final static byte Bonus__Weapon     = 4;
    final static byte Bonus__GodMode    = 5;
    final static byte Bonus__FastShoot  = 6;
    final static byte Bonus__Armor1     = 7;
    final static byte Bonus__Armor2     = 8;
    final static byte Bonus__Armor3     = 9;
    final static byte Bonus__Life       = 10;
    final static byte Bonus__Health1    = 11;
    final static byte Bonus__Health2    = 12;
    final static byte Bonus__Health3    = 13;
    final static byte Bonus__Ultimate   = 14;


    /**
     * Bonuses whose body bounds miss the viewport are skipped. Each drawn bonus starts from the
     * saved transform, so translations do not accumulate across the loop.
     */
    static void PaintBonusBodies() {
        AnimPlayer.SaveTransform();
        for (int iBonus = 0; iBonus < NumBonuses; iBonus++) {
            CalcBonusBodyBounds(iBonus);
            if (!RectOverlapsRealViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4)) {
                continue;
            }
            AnimPlayer.CopySavedTransform();
            AnimPlayer.Translate(Bonuses_PosX[iBonus], Bonuses_PosY[iBonus]);
            // Age since the bonus was created. Looping bodies wrap it into their cycle. With
            // CycleStart 10, CycleDuration 8 and age 21, the frame is 15. The other bodies get the
            // raw age.
            int Time_ = Time - Bonuses_CreateTime[iBonus];
            switch (Bonuses_Type[iBonus]) {
                case  Bonus__Score1:
                    AnimPlayer.Paint(AM.Score1Body, AM.Score1Body_CycleStart + Time_ % AM.Score1Body_CycleDuration);
                    break;
                case  Bonus__Score2:
                    AnimPlayer.Paint(AM.Score2Body, AM.Score2Body_CycleStart + Time_ % AM.Score2Body_CycleDuration);
                    break;
                case  Bonus__Score3:
                    AnimPlayer.Paint(AM.Score3Body, AM.Score3Body_CycleStart + Time_ % AM.Score3Body_CycleDuration);
                    break;
                case  Bonus__Weapon:
                    AnimPlayer.Paint(AM.WeaponBody, Time_);
                    break;
                case  Bonus__GodMode:
                    AnimPlayer.Paint(AM.GodModeBody, AM.GodModeBody_CycleStart + Time_ % AM.GodModeBody_CycleDuration);
                    break;
                case  Bonus__FastShoot:
                    AnimPlayer.Paint(AM.FastShootBody, Time_);
                    break;
                case  Bonus__Armor1:
                    AnimPlayer.Paint(AM.Armor1Body, AM.Armor1Body_CycleStart + Time_ % AM.Armor1Body_CycleDuration);
                    break;
                case  Bonus__Armor2:
                    AnimPlayer.Paint(AM.Armor2Body, AM.Armor2Body_CycleStart + Time_ % AM.Armor2Body_CycleDuration);
                    break;
                case  Bonus__Armor3:
                    AnimPlayer.Paint(AM.Armor3Body, AM.Armor3Body_CycleStart + Time_ % AM.Armor3Body_CycleDuration);
                    break;
                case  Bonus__Life:
                    AnimPlayer.Paint(AM.LifeBody, Time_);
                    break;
                case  Bonus__Health1:
                    AnimPlayer.Paint(AM.Health1Body, Time_);
                    break;
                case  Bonus__Health2:
                    AnimPlayer.Paint(AM.Health2Body, Time_);
                    break;
                case  Bonus__Health3:
                    AnimPlayer.Paint(AM.Health3Body, Time_);
                    break;
                case  Bonus__Ultimate:
                    AnimPlayer.Paint(AM.UltimateBody, Time_);
                    break;
            }
        }
        AnimPlayer.RestoreTransform();
    }

    /**
     * Leaves the body bounds of one bonus in Global.Res1..Res4 as MinX, MaxX, MinY, MaxY, offset
     * by its position. Types outside 1..14 leave these four values untouched, so read them right
     * after the call.
     */
    static void CalcBonusBodyBounds(int BonusIndex) {
        int PosX_ = Bonuses_PosX[BonusIndex];
        int PosY_ = Bonuses_PosY[BonusIndex];
        switch (Bonuses_Type[BonusIndex]) {
            case  Bonus__Score1:
                Global.Res1 = PosX_ + AM.Score1Body_MinX;
                Global.Res2 = PosX_ + AM.Score1Body_MaxX;
                Global.Res3 = PosY_ + AM.Score1Body_MinY;
                Global.Res4 = PosY_ + AM.Score1Body_MaxY;
                break;
            case  Bonus__Score2:
                Global.Res1 = PosX_ + AM.Score2Body_MinX;
                Global.Res2 = PosX_ + AM.Score2Body_MaxX;
                Global.Res3 = PosY_ + AM.Score2Body_MinY;
                Global.Res4 = PosY_ + AM.Score2Body_MaxY;
                break;
            case  Bonus__Score3:
                Global.Res1 = PosX_ + AM.Score3Body_MinX;
                Global.Res2 = PosX_ + AM.Score3Body_MaxX;
                Global.Res3 = PosY_ + AM.Score3Body_MinY;
                Global.Res4 = PosY_ + AM.Score3Body_MaxY;
                break;
            case  Bonus__Weapon:
                Global.Res1 = PosX_ + AM.WeaponBody_MinX;
                Global.Res2 = PosX_ + AM.WeaponBody_MaxX;
                Global.Res3 = PosY_ + AM.WeaponBody_MinY;
                Global.Res4 = PosY_ + AM.WeaponBody_MaxY;
                break;
            case  Bonus__GodMode:
                Global.Res1 = PosX_ + AM.GodModeBody_MinX;
                Global.Res2 = PosX_ + AM.GodModeBody_MaxX;
                Global.Res3 = PosY_ + AM.GodModeBody_MinY;
                Global.Res4 = PosY_ + AM.GodModeBody_MaxY;
                break;
            case  Bonus__FastShoot:
                Global.Res1 = PosX_ + AM.FastShootBody_MinX;
                Global.Res2 = PosX_ + AM.FastShootBody_MaxX;
                Global.Res3 = PosY_ + AM.FastShootBody_MinY;
                Global.Res4 = PosY_ + AM.FastShootBody_MaxY;
                break;
            case  Bonus__Armor1:
                Global.Res1 = PosX_ + AM.Armor1Body_MinX;
                Global.Res2 = PosX_ + AM.Armor1Body_MaxX;
                Global.Res3 = PosY_ + AM.Armor1Body_MinY;
                Global.Res4 = PosY_ + AM.Armor1Body_MaxY;
                break;
            case  Bonus__Armor2:
                Global.Res1 = PosX_ + AM.Armor2Body_MinX;
                Global.Res2 = PosX_ + AM.Armor2Body_MaxX;
                Global.Res3 = PosY_ + AM.Armor2Body_MinY;
                Global.Res4 = PosY_ + AM.Armor2Body_MaxY;
                break;
            case  Bonus__Armor3:
                Global.Res1 = PosX_ + AM.Armor3Body_MinX;
                Global.Res2 = PosX_ + AM.Armor3Body_MaxX;
                Global.Res3 = PosY_ + AM.Armor3Body_MinY;
                Global.Res4 = PosY_ + AM.Armor3Body_MaxY;
                break;
            case  Bonus__Life:
                Global.Res1 = PosX_ + AM.LifeBody_MinX;
                Global.Res2 = PosX_ + AM.LifeBody_MaxX;
                Global.Res3 = PosY_ + AM.LifeBody_MinY;
                Global.Res4 = PosY_ + AM.LifeBody_MaxY;
                break;
            case  Bonus__Health1:
                Global.Res1 = PosX_ + AM.Health1Body_MinX;
                Global.Res2 = PosX_ + AM.Health1Body_MaxX;
                Global.Res3 = PosY_ + AM.Health1Body_MinY;
                Global.Res4 = PosY_ + AM.Health1Body_MaxY;
                break;
            case  Bonus__Health2:
                Global.Res1 = PosX_ + AM.Health2Body_MinX;
                Global.Res2 = PosX_ + AM.Health2Body_MaxX;
                Global.Res3 = PosY_ + AM.Health2Body_MinY;
                Global.Res4 = PosY_ + AM.Health2Body_MaxY;
                break;
            case  Bonus__Health3:
                Global.Res1 = PosX_ + AM.Health3Body_MinX;
                Global.Res2 = PosX_ + AM.Health3Body_MaxX;
                Global.Res3 = PosY_ + AM.Health3Body_MinY;
                Global.Res4 = PosY_ + AM.Health3Body_MaxY;
                break;
            case  Bonus__Ultimate:
                Global.Res1 = PosX_ + AM.UltimateBody_MinX;
                Global.Res2 = PosX_ + AM.UltimateBody_MaxX;
                Global.Res3 = PosY_ + AM.UltimateBody_MinY;
                Global.Res4 = PosY_ + AM.UltimateBody_MaxY;
                break;
        }
    }

    /**
     * Draws each bonus's collision box rather than its body bounds, using the same per-type
     * layout.
     */
    static void PaintBonusCollBoxes() {
        for (int iBonus = 0; iBonus < NumBonuses; iBonus++) {
            int PosX_ = Bonuses_PosX[iBonus];
            int PosY_ = Bonuses_PosY[iBonus];
            switch (Bonuses_Type[iBonus]) {
                case  Bonus__Score1:
                    PaintABox(PosX_ + AM.Score1Body_CollBoxMinX, PosX_ + AM.Score1Body_CollBoxMaxX, PosY_ + AM.Score1Body_CollBoxMinY, PosY_ + AM.Score1Body_CollBoxMaxY);
                    break;
                case  Bonus__Score2:
                    PaintABox(PosX_ + AM.Score2Body_CollBoxMinX, PosX_ + AM.Score2Body_CollBoxMaxX, PosY_ + AM.Score2Body_CollBoxMinY, PosY_ + AM.Score2Body_CollBoxMaxY);
                    break;
                case  Bonus__Score3:
                    PaintABox(PosX_ + AM.Score3Body_CollBoxMinX, PosX_ + AM.Score3Body_CollBoxMaxX, PosY_ + AM.Score3Body_CollBoxMinY, PosY_ + AM.Score3Body_CollBoxMaxY);
                    break;
                case  Bonus__Weapon:
                    PaintABox(PosX_ + AM.WeaponBody_CollBoxMinX, PosX_ + AM.WeaponBody_CollBoxMaxX, PosY_ + AM.WeaponBody_CollBoxMinY, PosY_ + AM.WeaponBody_CollBoxMaxY);
                    break;
                case  Bonus__GodMode:
                    PaintABox(PosX_ + AM.GodModeBody_CollBoxMinX, PosX_ + AM.GodModeBody_CollBoxMaxX, PosY_ + AM.GodModeBody_CollBoxMinY, PosY_ + AM.GodModeBody_CollBoxMaxY);
                    break;
                case  Bonus__FastShoot:
                    PaintABox(PosX_ + AM.FastShootBody_CollBoxMinX, PosX_ + AM.FastShootBody_CollBoxMaxX, PosY_ + AM.FastShootBody_CollBoxMinY, PosY_ + AM.FastShootBody_CollBoxMaxY);
                    break;
                case  Bonus__Armor1:
                    PaintABox(PosX_ + AM.Armor1Body_CollBoxMinX, PosX_ + AM.Armor1Body_CollBoxMaxX, PosY_ + AM.Armor1Body_CollBoxMinY, PosY_ + AM.Armor1Body_CollBoxMaxY);
                    break;
                case  Bonus__Armor2:
                    PaintABox(PosX_ + AM.Armor2Body_CollBoxMinX, PosX_ + AM.Armor2Body_CollBoxMaxX, PosY_ + AM.Armor2Body_CollBoxMinY, PosY_ + AM.Armor2Body_CollBoxMaxY);
                    break;
                case  Bonus__Armor3:
                    PaintABox(PosX_ + AM.Armor3Body_CollBoxMinX, PosX_ + AM.Armor3Body_CollBoxMaxX, PosY_ + AM.Armor3Body_CollBoxMinY, PosY_ + AM.Armor3Body_CollBoxMaxY);
                    break;
                case  Bonus__Life:
                    PaintABox(PosX_ + AM.LifeBody_CollBoxMinX, PosX_ + AM.LifeBody_CollBoxMaxX, PosY_ + AM.LifeBody_CollBoxMinY, PosY_ + AM.LifeBody_CollBoxMaxY);
                    break;
                case  Bonus__Health1:
                    PaintABox(PosX_ + AM.Health1Body_CollBoxMinX, PosX_ + AM.Health1Body_CollBoxMaxX, PosY_ + AM.Health1Body_CollBoxMinY, PosY_ + AM.Health1Body_CollBoxMaxY);
                    break;
                case  Bonus__Health2:
                    PaintABox(PosX_ + AM.Health2Body_CollBoxMinX, PosX_ + AM.Health2Body_CollBoxMaxX, PosY_ + AM.Health2Body_CollBoxMinY, PosY_ + AM.Health2Body_CollBoxMaxY);
                    break;
                case  Bonus__Health3:
                    PaintABox(PosX_ + AM.Health3Body_CollBoxMinX, PosX_ + AM.Health3Body_CollBoxMaxX, PosY_ + AM.Health3Body_CollBoxMinY, PosY_ + AM.Health3Body_CollBoxMaxY);
                    break;
                case  Bonus__Ultimate:
                    PaintABox(PosX_ + AM.UltimateBody_CollBoxMinX, PosX_ + AM.UltimateBody_CollBoxMaxX, PosY_ + AM.UltimateBody_CollBoxMinY, PosY_ + AM.UltimateBody_CollBoxMaxY);
                    break;
            }
        }
    }

    /**
     * The three score types share a single shadow animation, so there are twelve marks for
     * fourteen types.
     */
    static void MarkAnimsForBonusShadows() {
        AnimPlayer.Mark(AM.ScoreShadow, 1);
        AnimPlayer.Mark(AM.WeaponShadow, 1);
        AnimPlayer.Mark(AM.GodModeShadow, 1);
        AnimPlayer.Mark(AM.FastShootShadow, 1);
        AnimPlayer.Mark(AM.Armor1Shadow, 1);
        AnimPlayer.Mark(AM.Armor2Shadow, 1);
        AnimPlayer.Mark(AM.Armor3Shadow, 1);
        AnimPlayer.Mark(AM.LifeShadow, 1);
        AnimPlayer.Mark(AM.Health1Shadow, 1);
        AnimPlayer.Mark(AM.Health2Shadow, 1);
        AnimPlayer.Mark(AM.Health3Shadow, 1);
        AnimPlayer.Mark(AM.UltimateShadow, 1);
    }

    /**
     * Clears the counts only. The arrays behind them are not touched.
     */
    static void InitCracks(){
        NumSlits = 0;
        NumHoles = 0;
    }

    /**
     * Resets every tanker part to its idle state, timed from now. Fuel values are left as they
     * are.
     */
    static void InitTanker() {
        TankerWingState = TankerWing__Disabled;
        TankerWingStateStartTime = Time;

        TankerTailState = TankerTail__Disabled;
        TankerTailStateStartTime = Time;

        TankerHoseState = TankerHose__Collapsed;
        TankerHoseStateStartTime = Time;
    }

    // ---------------
    // TankerWing

    private final static int TankerWing__Disabled = 0;
    private final static int TankerWing__Enabled  = 1;


    static void ActivateTankerWing() {
        // Only a disabled wing starts. Calling this again while it is enabled does not restart its
        // animation.
        if (TankerWingState == TankerWing__Disabled) {
            TankerWingState = TankerWing__Enabled;
            TankerWingStateStartTime = Time;
        }
    }

    // ---------------
    // TankerTail

    final static int TankerTail__Disabled      = 0;
    private final static int TankerTail__PackIn      = 1; // entering
    private final static int TankerTail__Fly         = 2;
    private final static int TankerTail__PackOut     = 3; // leaving

    final static int TankerHose__Collapsed = 0;
    private final static int TankerHose__Unpack    = 1;
    final static int TankerHose__Extended  = 2;
    private final static int TankerHose__Pack      = 3;





    // states 15..20 are the tanker tutorial states
    static boolean TankerTutorial() {
        switch (State) {
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return true;
        }
        return false;
    }

    static void PaintTankerWing() {
        if (TankerWingState == TankerWing__Disabled) {
            return;
        }
        int StateTime = Time - TankerWingStateStartTime;
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(RefViewportMinX, RefCamPosY);
        AnimPlayer.Paint(AM.TankerWing, StateTime);
        AnimPlayer.RestoreTransform();
    }

    static void PaintTankerTailShadow() {
        if (TankerTailState == TankerTail__Disabled) {
            return;
        }
        // The shadow position is read with the tail's node times applied. Those times are reset
        // and the transform restored before the shadow is painted, so they do not carry over to
        // it.
        AnimPlayer.SaveTransform();
        AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
        SetTankerTailNodeParams(false/*PaintMode*/);
        AnimPlayer.GetMarkerPos(AM.TankerTail, AM.TankerTail_ShadowPos, 0);
        int Umbra_X = Global.Res1;
        int Umbra_Y = Global.Res2;
        AnimPlayer.ResetNodeParams();
        AnimPlayer.RestoreTransform();

        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(Umbra_X, Umbra_Y);
        AnimPlayer.Paint(AM.TankerTailShadow, 0);
        AnimPlayer.RestoreTransform();
    }

    static void PaintTankerTail() {
        if (TankerTailState == TankerTail__Disabled) {
            return;
        }
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(RefCamPosX, RefViewportMaxY);
        SetTankerTailNodeParams(true/*PaintMode*/);
        AnimPlayer.Paint(AM.TankerTail, 0);
        AnimPlayer.ResetNodeParams();
        AnimPlayer.RestoreTransform();
    }

    static void SetTankerTailNodeParams(boolean PaintMode) {
        switch (TankerTailState) {
            case TankerTail__PackIn:
                AnimPlayer.SetNodeTime(AM.TankerTail_Tail, AM.TankerTail_TailEnterStart + (Time - TankerTailStateStartTime));
                break;
            case TankerTail__Fly:
                AnimPlayer.SetNodeTime(AM.TankerTail_Tail, AM.TankerTail_TailShakeStart + (Time - TankerTailStateStartTime));
                break;
            case TankerTail__PackOut:
                AnimPlayer.SetNodeTime(AM.TankerTail_Tail, AM.TankerTail_TailLeaveStart + (Time - TankerTailStateStartTime));
                break;
        }

        // A collapsed hose uses node time 0.
        int HoseTime = 0;
        switch (TankerHoseState) {
            case TankerHose__Collapsed:
                break;
            case TankerHose__Unpack:
                HoseTime = AM.TankerTail_HoseUnpackStart + (Time - TankerHoseStateStartTime);
                break;
            case TankerHose__Extended:
                HoseTime = AM.TankerTail_HoseShakeStart + (Time - TankerHoseStateStartTime);
                break;
            case TankerHose__Pack:
                HoseTime = AM.TankerTail_HosePackStart + (Time - TankerHoseStateStartTime);
                break;
        }
        AnimPlayer.SetNodeTime(AM.TankerTail_Hose, HoseTime);

        // Covers and tube segments are only needed for painting. Shadow and collision lookups pass
        // false and set only the tail and hose nodes.
        if (PaintMode) {
            AnimPlayer.SetNodeTime(AM.TankerTail_Covers, HoseTime);
            // All seven tube segments share one looping time. With PumpStart 40, PumpDuration 12
            // and PumpTime 30, each segment gets 46.
            int PumpSegTime = AM.TankerTail_PumpStart + PumpTime % AM.TankerTail_PumpDuration;
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg1, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg2, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg3, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg4, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg5, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg6, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg7, PumpSegTime);
        }
    }

    static void UpdateTanker() {
        UpdateTankerWing();
        UpdateTankerTail();
        UpdateTankerHose();
        // Pumping is recomputed every tick. The wing, tail and hose are updated first, so the hose
        // state tested below is this tick's.
        Pumping = false;
        switch (State) {
            case 15:
            case 16:
            case 17:
                break;
            case 18:
                if (fCurFuelAmount < fMaxFuelAmount) {
                    Pumping = true;
                }
                break;
            case 19:
            case 20:
                // Tutorial drain never drops below half the tank. With a max of 100, a current of
                // 52 and a drain of 5, the result is 50, not 47.
                fCurFuelAmount = Math.max(fCurFuelAmount - fDefuelSpeed, fMaxFuelAmount >> 1);
                break;
            default:
                // Outside the tutorial, fuel changes only while the hose is fully extended and the
                // tank is not full. Touching the drogue box pumps. Otherwise the tank drains.
                if (TankerHoseState == TankerHose__Extended) {
                    if (fCurFuelAmount < fMaxFuelAmount) {
                        AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                        SetTankerTailNodeParams(false);
                        // Node times must be set before GetRect so the drogue box follows the
                        // current tail and hose animation. They are reset afterwards.
                        AnimPlayer.GetRect(AM.TankerTail, AM.TankerTail_DrogueCollisionBox, 0);
                        int MinX = Global.Res1;
                        int MaxX = Global.Res2;
                        int MinY = Global.Res3;
                        int MaxY = Global.Res4;
                        AnimPlayer.ResetNodeParams();
                        if (Hero.TestColl(MinX, MaxX, MinY, MaxY)) {
                            Pumping = true;
                        } else {
                            fCurFuelAmount -= fDefuelSpeed;
                            // Running dry kills the hero and refills the tank to half, so the next
                            // attempt starts from the same level as activation.
                            if (fCurFuelAmount <= 0) {
                                Hero.Die();
                                fCurFuelAmount = fMaxFuelAmount >> 1;
                            }
                        }
                    }
                }
        }

        if (Pumping) {
            // Refuel is clamped to the max. PumpTime advances only while pumping, so the tube
            // segments animate only then.
            fCurFuelAmount = Math.min(fCurFuelAmount + fRefuelSpeed, fMaxFuelAmount);
            PumpTime++;
        }
    }

    static void UpdateTankerWing() {
        if (TankerWingState == TankerWing__Enabled
            && Time - TankerWingStateStartTime == AM.TankerWing_Duration) {
            TankerWingState = TankerWing__Disabled;
            TankerWingStateStartTime = Time;
            UpdateTankerWing();
        }
    }

    static void UpdateTankerTail() {
        switch (TankerTailState) {
            case TankerTail__PackIn:
                if (Time - TankerTailStateStartTime == AM.TankerTail_TailEnterDuration) {
                    // When the tail finishes entering, the hose starts unpacking on the same tick.
                    TankerHoseState = TankerHose__Unpack;
                    TankerHoseStateStartTime = Time;
                    TankerTailState = TankerTail__Fly;
                    TankerTailStateStartTime = Time;
                    // The recursion re-checks the new state at elapsed zero, so it stops as long
                    // as the next duration is nonzero.
                    UpdateTankerTail();
                }
                break;
            case TankerTail__Fly:
                // Same exact-equality rule as the other state timers. TailShakeDuration must be
                // above zero, because Fly can re-enter Fly and the recursive call would then match
                // again at once.
                if (Time - TankerTailStateStartTime == AM.TankerTail_TailShakeDuration) {
                    // The tail keeps looping its shake until the hose has fully collapsed. Only
                    // then does it start leaving.
                    if (TankerHoseState == TankerHose__Collapsed) {
                        TankerTailState = TankerTail__PackOut;
                    } else {
                        TankerTailState = TankerTail__Fly;
                    }
                    TankerTailStateStartTime = Time;
                    UpdateTankerTail();
                }
                break;
            case TankerTail__PackOut:
                if (Time - TankerTailStateStartTime == AM.TankerTail_TailLeaveDuration) {
                    // Called before the tail is marked disabled.
                    ExitLoop();
                    TankerTailState = TankerTail__Disabled;
                    TankerTailStateStartTime = Time;
                    UpdateTankerTail();
                }
                break;
        }
    }


    static void ActivateTankerTail(int FuelMaxAmount, int Pump_fRefuelSpeed, int Pump_fDefuelSpeed) {
        if (TankerTailState == TankerTail__Disabled) {
            // The max is converted with FixedFromInt, and the tank starts half full. The two
            // speeds are stored as passed, so they must already be in the units fMaxFuelAmount
            // ends up in. Calls while the tail is active are ignored and keep the current fuel.
            fCurFuelAmount = (fMaxFuelAmount = Global.FixedFromInt(FuelMaxAmount)) >> 1;
            fRefuelSpeed = Pump_fRefuelSpeed;
            fDefuelSpeed = Pump_fDefuelSpeed;
            PumpTime = 0;
            TankerTailState = TankerTail__PackIn;
            TankerTailStateStartTime = Time;
        }
    }

    static void UpdateTankerHose() {
        switch (TankerHoseState) {
            case TankerHose__Unpack:
                if (Time - TankerHoseStateStartTime == AM.TankerTail_HoseUnpackDuration) {
                    TankerHoseState = TankerHose__Extended;
                    TankerHoseStateStartTime = Time;
                    UpdateTankerHose();
                }
                break;
            case TankerHose__Extended:
                // The transition fires only when the elapsed time equals the duration exactly. If
                // an update does not see that exact value, the hose stays in this state.
                // HoseShakeDuration must be above zero, or the re-entry below recurses without
                // end.
                if (Time - TankerHoseStateStartTime == AM.TankerTail_HoseShakeDuration) {
                    // While in a tanker tutorial state or while the tank is below full, the hose
                    // goes back into Extended with a fresh start time, which restarts the shake
                    // cycle. It packs only once a shake cycle ends with the tank full outside the
                    // tutorial.
                    if (TankerTutorial() || fCurFuelAmount < fMaxFuelAmount) {
                        TankerHoseState = TankerHose__Extended;
                    } else {
                        TankerHoseState = TankerHose__Pack;
                    }
                    TankerHoseStateStartTime = Time;
                    UpdateTankerHose();
                }
                break;
            case TankerHose__Pack:
                if (Time - TankerHoseStateStartTime == AM.TankerTail_HosePackDuration) {
                    TankerHoseState = TankerHose__Collapsed;
                    TankerHoseStateStartTime = Time;
                    UpdateTankerHose();
                }
                break;
        }
    }

/**
 * All state is static and shared; the crack, blast, meteor, energy-line and zone effects each keep
 * their own counters and parallel arrays here.
 */
	static void	UpdateCracks()
	{

		int Health, MaxHealth;
		switch ( PlayMode )
		{
		case 0:
			Health	= Hero.Health;
			MaxHealth		= 100;
			break;

		case 1:
		case 2:
			Health = Bomber.Health();
			MaxHealth	= Bomber.MaxHealth();
			break;

		default:
			Health	= 0;
			MaxHealth	= 0;
		}

		// Health is clamped to 1 so full damage never yields the next whole crack. For example,
		// MaxHealth 100 and Health 40 give DamageSum 60, so 1 hole and 4 slits.
		int DamageSum	= MaxHealth - Math.max( Health, 1 );

		int NewNumHoles	= DamageSum * 3 / MaxHealth;
		if ( NewNumHoles > NumHoles )
		{
			while ( NumHoles < NewNumHoles )
				AddHole();
		} else if ( NewNumHoles < NumHoles )
		{
			// Shrinking only drops the tail entries. Later growth re-randomises them through
			// AddHole rather than reusing them.
			NumHoles	= NewNumHoles;
		}

		int NewNumSlits	= DamageSum * 7 / MaxHealth;
		if ( NewNumSlits > NumSlits )
		{
			while ( NumSlits < NewNumSlits )
				AddSlit();
		} else if ( NewNumSlits < NumSlits )
		{
			// Same as holes: the tail slits are dropped, not erased.
			NumSlits	= NewNumSlits;
		}
	}


	static void	AddHole()
	{

		int Type;
		Type	= Global.RandomNum( 0, 1 );
		Holes_Type[ NumHoles ]		= (byte)Type;


		int Rot		= Global.RandomNum( 0, 3 );
		Holes_Rot[ NumHoles ]		= (byte)Rot;

		// transform the cell rect to get the hole's extent (results in Global.Res1..Res4)
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.Rotate( Rot );
		switch ( Type )
		{
		case 0:	AnimPlayer.TransformRect( Anim.HoleA_CellMinX, Anim.HoleA_CellMaxX, Anim.HoleA_CellMinY, Anim.HoleA_CellMaxY );				break;
		case 1:	AnimPlayer.TransformRect( Anim.HoleB_CellMinX, Anim.HoleB_CellMaxX, Anim.HoleB_CellMinY, Anim.HoleB_CellMaxY );				break;
		}


		// Res1..Res4 hold the rotated extent around the origin. Limiting the position to
		// -min..screen-max keeps the whole hole on screen.
		int	PosX1		= 0 - Global.Res1;
		int PosY1		= 0 - Global.Res3;
		int PosX2		= Global.ScreenWidth - Global.Res2;
		int PosY2		= Global.ScreenHeight - Global.Res4;


		// If the hole is wider or taller than the screen the range is empty, so it is centred
		// instead.
		if ( PosX1 <= PosX2 )	Holes_PosX[ NumHoles ]	= (short)Global.RandomNum( PosX1, PosX2 );
		else						Holes_PosX[ NumHoles ]	= (short)( Global.ScreenWidth  >> 1 );
		if ( PosY1 <= PosY2 )	Holes_PosY[ NumHoles ]	= (short)Global.RandomNum( PosY1, PosY2 );
		else						Holes_PosY[ NumHoles ]	= (short)( Global.ScreenHeight >> 1 );

		NumHoles ++;
	}


	static void	AddSlit()
	{

		// Growing runs before the new slit is added, so existing type-1 slits gain their second
		// part and the new slit starts with one.
		GrowSlits();


		int SlitCountL = 0;
		int SlitCountR = 0;
		int SlitCountD = 0;
		int SlitCountU = 0;

		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{
			switch ( Slits_Side[ Iter ] )
			{
			case 0:	SlitCountL ++;	break;
			case 1:	SlitCountR ++;	break;
			case 2:	SlitCountD ++;	break;
			case 3:	SlitCountU ++;	break;
			}
		}


		// Every side tied for the fewest slits is a candidate, so the list always holds at least
		// one side.
		int MinSlitCount	= Math.min( Math.min( SlitCountL, SlitCountR ), Math.min( SlitCountD, SlitCountU ) );
		int NumPoorSides	= 0;
		if ( SlitCountL == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 0;
		if ( SlitCountR == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 1;
		if ( SlitCountD == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 2;
		if ( SlitCountU == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 3;

		int Side					= PoorSides[ Global.RandomNum( 0, NumPoorSides - 1 ) ];
		Slits_Side[ NumSlits ]		= (byte)Side;


		boolean SlitA	= false;
		boolean SlitB	= false;
		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{
			if ( Slits_Side[ Iter ] != Side )
				continue;
			switch ( Slits_Type[ Iter ] )
			{
			case 0:	SlitA	= true;	break;
			case 1:	SlitB	= true;	break;
			}
		}

		int Type;
		boolean Mirror;
		int NumUnusedTypes	= 0;
		// Prefer a type not yet used on this side. When both are used, reuse a random one mirrored
		// so the two copies differ.
		if ( !SlitA )	UnusedTypes[ NumUnusedTypes ++ ]	= 0;
		if ( !SlitB )	UnusedTypes[ NumUnusedTypes ++ ]	= 1;
		if ( NumUnusedTypes != 0 )
		{
			Type		= UnusedTypes[ Global.RandomNum( 0, NumUnusedTypes - 1 ) ];
			Mirror	= false;
		} else
		{
			Type		= Global.RandomNum( 0, 1 );
			Mirror	= true;
		}
		Slits_Type	[ NumSlits ]	= (byte)Type;
		Slits_Mirror[ NumSlits ]	= Mirror;


		// The rotation per side must match PaintCracks, or the extent measured here won't match
		// what gets drawn.
		AnimPlayer.SetPos( 0, 0 );
		switch ( Side )
		{
		case 0:	AnimPlayer.Rotate( 3 );	break;	
		case 1:	AnimPlayer.Rotate( 1 );	break;	
		case 2:	break;	
		case 3:	AnimPlayer.Rotate( 2 );	break;	
		}
		if ( Mirror )
			AnimPlayer.MirrorRelYAxis();
		switch ( Type )
		{
		case 0:	AnimPlayer.TransformRect( Anim.SlitA_CellMinX, Anim.SlitA_CellMaxX, Anim.SlitA_CellMinY, Anim.SlitA_CellMaxY );			break;
		case 1:	AnimPlayer.TransformRect( Anim.SlitB_CellMinX, Anim.SlitB_CellMaxX, Anim.SlitB_CellMinY, Anim.SlitB_CellMaxY );			break;
		}


		// Only the coordinate along the chosen edge is random; the other one is fixed to the edge
		// in PaintCracks.
		if ( Side == 0 || Side == 1 )
		{
			int PosY1		= 0 - Global.Res3;
			int PosY2		= Global.ScreenHeight - Global.Res4;
			if ( PosY1 <= PosY2 )	Slits_Pos[ NumSlits ]	= (short)Global.RandomNum( PosY1, PosY2 );
			else						Slits_Pos[ NumSlits ]	= (short)( Global.ScreenHeight >> 1 );
		} else if ( Side == 2 || Side == 3 )
		{
			int PosX1		= 0 - Global.Res1;
			int PosX2		= Global.ScreenWidth - Global.Res2;
			if ( PosX1 <= PosX2 )	Slits_Pos[ NumSlits ]	= (short)Global.RandomNum( PosX1, PosX2 );
			else						Slits_Pos[ NumSlits ]	= (short)( Global.ScreenWidth  >> 1 );
		}

		Slits_NumShownParts[ NumSlits ]	= 1;

		NumSlits ++;
	}


	static void	GrowSlits()
	{

		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{
			// Only type 1 has a second part, and it is capped at 2.
			if ( Slits_Type[ Iter ] != 1 || Slits_NumShownParts[ Iter ] >= 2 )
				continue;

			Slits_NumShownParts[ Iter ] ++;
		}
	}


	static void	PaintCracks()
	{

		// Slits are painted first so that holes draw on top of them.
		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{

			switch ( Slits_Side[ Iter ] )
			{
			case 0:	AnimPlayer.SetPos( 0, Slits_Pos[ Iter ] );	AnimPlayer.Rotate( 3 );	break;	
			case 1:	AnimPlayer.SetPos( Global.ScreenWidth, Slits_Pos[ Iter ] );	AnimPlayer.Rotate( 1 );	break;	
			case 2:	AnimPlayer.SetPos( Slits_Pos[ Iter ], 0 );	break;	
			case 3:	AnimPlayer.SetPos( Slits_Pos[ Iter ], Global.ScreenHeight );	AnimPlayer.Rotate( 2 );	break;	
			}
			if ( Slits_Mirror[ Iter ] )
				AnimPlayer.MirrorRelYAxis();


			switch ( Slits_Type[ Iter ] )
			{
			case 0:	AnimPlayer.Paint( Anim.SlitA, 0 );	break;
			case 1:
				if ( Slits_NumShownParts[ Iter ] < 2 )
					AnimPlayer.SetNodeVis( Anim.SlitB_Part2, false );
				AnimPlayer.Paint( Anim.SlitB, 0 );
				// This clears the hidden-part flag so that later paints show all nodes again.
				AnimPlayer.ResetNodeParams();
				break;
			}
		}


		for ( int Iter = 0; Iter < NumHoles; Iter ++ )
		{

			AnimPlayer.SetPos( Holes_PosX[ Iter ], Holes_PosY[ Iter ] );
			AnimPlayer.Rotate( Holes_Rot[ Iter ] );
			switch ( Holes_Type[ Iter ] )
			{
			case 0:	AnimPlayer.Paint( Anim.HoleA, 0 );	break;
			case 1:	AnimPlayer.Paint( Anim.HoleB, 0 );	break;
			}
		}
	}

	static void	MarkAnimsForCracks()
	{
		AnimPlayer.Mark( Anim.HoleA, 15 );
		AnimPlayer.Mark( Anim.HoleB, 15 );
		AnimPlayer.Mark( Anim.SlitA, 255 );
		AnimPlayer.Mark( Anim.SlitB, 255 );
	}


	static void	InitUltimateBlast()
	{

		UltimateBlastStartTime	= Time - 1000;
	}

	static boolean	HasUltimateBlast()
	{
		return Time - UltimateBlastStartTime < Anim.UltimateBlast_BlastDuration;
	}

	static void	UpdateUltimateBlast()
	{

		int UsedTime		= Time - UltimateBlastStartTime;

		if ( UsedTime >= Anim.UltimateBlast_BlastDuration )
			return;


		// Exact equality makes the damage fire at most once per blast, on the update where elapsed
		// time hits this offset.
		if ( UsedTime == Anim.UltimateBlast_DamageEnemiesStart - Anim.UltimateBlast_BlastStart )
		{

			RemoveAllBullets();
			int PrevNumDestroyedWeakEnemies	= NumDestroyedWeakEnemies;

			EnumCollGeomMode	= 4;
			CollDamage		= 1000;
			EnumEnemyCollGeom();

			// Only weak enemies destroyed by this blast are counted; MaxBlastedEnemies keeps the
			// best blast so far.
			int Delta	= NumDestroyedWeakEnemies - PrevNumDestroyedWeakEnemies;
			MaxBlastedEnemies	= Math.max( MaxBlastedEnemies, Delta );
		}
	}

	static void	MarkAnimsForUltimateBlast()
	{

		if ( PlayMode != 0 )
			return;

		AnimPlayer.Mark( Anim.UltimateBlast, 1 );
	}

	static void	PaintUltimateBlastLayer1()
	{

		int UsedTime		= Time - UltimateBlastStartTime;

		if ( UsedTime >= Anim.UltimateBlast_BlastDuration )
			return;

		// Each part restarts from the saved transform through CopySavedTransform, so the
		// translations don't add up. The base is restored at the end.
		AnimPlayer.SaveTransform();
		AnimPlayer.CopySavedTransform();
		// + binds tighter than >>, so this is the centre of the blast viewport. For example, 0 and
		// 240 give 120, which is placed on the camera.
		AnimPlayer.Translate
		(
			RealCamPosX					- ( Anim.UltimateBlast_ViewportMinX + Anim.UltimateBlast_ViewportMaxX >> 1 ),
			RealCamPosY					- ( Anim.UltimateBlast_ViewportMinY + Anim.UltimateBlast_ViewportMaxY >> 1 )
		);
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Dark, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_BlastStart + UsedTime );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		int AbsPlayerPosX, AbsPlayerPosY;
		// When the hero is hidden, the cutscene position anchors the dial and ray instead.
		if ( Hero.IsShown() )
		{
			AbsPlayerPosX			= Hero.AbsPosX;
			AbsPlayerPosY			= Hero.AbsPosY;
		} else
		{
			AbsPlayerPosX			= CutScene_Mig1PosX;
			AbsPlayerPosY			= CutScene_Mig1PosY;
		}
		AnimPlayer.Translate
		(
			AbsPlayerPosX	- Anim.UltimateBlast_MigPosX,
			AbsPlayerPosY	- Anim.UltimateBlast_MigPosY
		);
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Dial, true );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Ray, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_BlastStart + UsedTime );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.RestoreTransform();
	}

	static void	PaintUltimateBlastLayer2()
	{

		int UsedTime		= Time - UltimateBlastStartTime;

		if ( UsedTime >= Anim.UltimateBlast_BlastDuration )
			return;

		AnimPlayer.SaveTransform();
		AnimPlayer.CopySavedTransform();
		// Each info panel is pinned to one viewport corner: min/min, max/min, min/max, max/max.
		AnimPlayer.Translate(	RealViewportMinX - Anim.UltimateBlast_ViewportMinX,
										RealViewportMinY - Anim.UltimateBlast_ViewportMinY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info1, true );
		// The text scroll loops. For example, with duration 500 and 1200 time used, the frame is
		// TextScrollStart+200.
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_TextScrollStart + UsedTime % Anim.UltimateBlast_TextScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealViewportMaxX - Anim.UltimateBlast_ViewportMaxX,
										RealViewportMinY - Anim.UltimateBlast_ViewportMinY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info2, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_ChartScrollStart + UsedTime % Anim.UltimateBlast_ChartScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealViewportMinX - Anim.UltimateBlast_ViewportMinX,
										RealViewportMaxY - Anim.UltimateBlast_ViewportMaxY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info3, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_TextScrollStart + UsedTime % Anim.UltimateBlast_TextScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealViewportMaxX - Anim.UltimateBlast_ViewportMaxX,
										RealViewportMaxY - Anim.UltimateBlast_ViewportMaxY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info4, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_TextScrollStart + UsedTime % Anim.UltimateBlast_TextScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealCamPosX				- ( Anim.UltimateBlast_ViewportMinX + Anim.UltimateBlast_ViewportMaxX >> 1 ),
										RealCamPosY				- ( Anim.UltimateBlast_ViewportMinY + Anim.UltimateBlast_ViewportMaxY >> 1 ) );
		// The glow is painted last, over the info panels, and follows the blast timeline rather
		// than a loop.
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Glow, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_BlastStart + UsedTime );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.RestoreTransform();
	}


	static void	InitMeteors()
	{

		NumMeteors	= 0;
	}

	static void	UpdateMeteors()
	{

		int NewNum = 0;


		for ( int Iter = 0; Iter < NumMeteors; Iter ++ )
		{
            // Meteors move toward smaller Y by their speed each update.
            int fPosY		= Meteors_fPosY[ Iter ] - Meteors_fSpeed[ Iter ];	// note: accumulating in fixed point

			// keep only meteors still reaching into the viewport
			if ( RefCamPosY + Global.RoundFixed( fPosY ) + AM.TunnelMeteor_MaxY > RefViewportMinY )
			{
				// Compaction in place is safe because NewNum never passes Iter. Survivor order is
				// kept.
				Meteors_Layer	[ NewNum ]	= Meteors_Layer	[ Iter ];
				Meteors_PosX	[ NewNum ]	= Meteors_PosX		[ Iter ];
				Meteors_fPosY	[ NewNum ]	= fPosY;
				Meteors_fSpeed[ NewNum ]	= Meteors_fSpeed[ Iter ];

				NewNum ++;
			}
		}
		NumMeteors	= NewNum;


		while ( NumMeteors < DesiredNumMeteors )
		{

			// The layer is 0 or 1, which selects the PaintMeteors pass that draws it.
			Meteors_Layer	[ NumMeteors ]		= (byte)Global.RandomNum( 0, 1 );
			Meteors_PosX	[ NumMeteors ]		= (short)Global.RandomNum( ViewportRelMinX, ViewportRelMaxX );
			// Spawned with its top edge on the viewport's bottom edge, in fixed point.
			Meteors_fPosY	[ NumMeteors ]		= Global.FixedFromInt( ViewportRelMaxY - AM.TunnelMeteor_MinY );
			Meteors_fSpeed[ NumMeteors ]		= Global.RandomNum( Script.Portal_fMinMeteorSpeed, Script.Portal_fMaxMeteorSpeed );

			NumMeteors ++;
		}
	}

	static void	PaintMeteors( int Layer )
	{

		// Returns before SaveTransform, so no Restore is owed.
		if ( NumMeteors == 0 )
			return;

		AnimPlayer.SaveTransform();

		for ( int Iter = 0; Iter < NumMeteors; Iter ++ )
		{
			if ( Meteors_Layer[ Iter ] != Layer )
				continue;

			int AbsPosX = RefCamPosX + Meteors_PosX[ Iter ];
			int AbsPosY = RefCamPosY + Global.RoundFixed( Meteors_fPosY[ Iter ] );

			AnimPlayer.CopySavedTransform();
			AnimPlayer.Translate( AbsPosX, AbsPosY );
			AnimPlayer.Paint( AM.TunnelMeteor, Time );
		}


		AnimPlayer.RestoreTransform();
	}


	static void	InitEnergyLines()
	{

		EnergyLineType	= 0;
	}

	static void	UpdateEnergyLines()
	{

		// At most one energy line exists at a time. Type 0 means none, and only then can a new one
		// start.
		if ( EnergyLineType == 0 )
		{

			if ( WantEnergyLines )
			{
				if ( Global.RandomEvent( 10000 ) )
				{
					switch ( Global.RandomNum( 0, 1 ) )
					{
					case 0:

						EnergyLineType	= 1;
						// Starts just below the viewport, with its top edge on the bottom edge.
						fEnergyLinePosY			= Global.FixedFromInt( ViewportRelMaxY - AM.TunnelEnergyLine1_MinY );
						break;

					case 1:

						EnergyLineType	= 2;
						fEnergyLinePosY			= Global.FixedFromInt( ViewportRelMaxY - AM.TunnelEnergyLine2_MinY );
						break;
					}
				}
			}

		} else
		{
			// ( accumulate in fixed point )
            int fPosY		= fEnergyLinePosY -= Script.Portal_fEnergyLineSpeed;

			int Result;
			int PosY = RefCamPosY + Global.RoundFixed( fPosY );
			switch ( EnergyLineType )
			{
			case 1:	Result = PosY + AM.TunnelEnergyLine1_MaxY;	break;
			case 2:	Result = PosY + AM.TunnelEnergyLine2_MaxY;	break;

			default:
				Result = 0;
			}

			// The line ends once its bottom edge reaches the viewport's top.
			if ( Result <= RefViewportMinY )
				EnergyLineType = 0;	// state change
		}
	}

	static void	PaintEnergyLines()
	{

		if ( EnergyLineType == 0 )
			return;


		int PosY = RefCamPosY + Global.RoundFixed( fEnergyLinePosY );

		AnimPlayer.SaveTransform();
		AnimPlayer.Translate( RefCamPosX, PosY );
		switch ( EnergyLineType )
		{
		case 1:	AnimPlayer.Paint( AM.TunnelEnergyLine1, Time );	break;
		case 2:	AnimPlayer.Paint( AM.TunnelEnergyLine2, Time );	break;
		}
		AnimPlayer.RestoreTransform();
	}

	static void	MarkAnimsForEnergyLines()
	{
		// (1 << 1) - 1 is 1.
		AnimPlayer.Mark( AM.TunnelEnergyLine1, ( 1 << 1 ) - 1 );
		AnimPlayer.Mark( AM.TunnelEnergyLine2, ( 1 << 1 ) - 1 );
	}


	static void	InitZone()
	{

		NumZoneBands	= 0;
		ZoneState				= 0;
	}

	static void	StartZone()
	{

		ZoneState				= 1;
		// The zone is placed relative to the viewport bottom by its top minus the row cell's top.
		fZonePosY				= Global.FixedFromInt( ViewportRelMaxY - ( AM.Zone_MinY - AM.Zone_RowCellMinY ) );
		NumZoneRows			= Integer.MIN_VALUE;
	}

	static void	EndZone()
	{

		ZoneState	= 2;
	}

	static void	SkipZone()
	{

		NumZoneBands	= 0;
		// Same reset as InitZone: no bands and state 0.
		ZoneState				= 0;
	}

	public static final int ZONESTATE_INACTIVE = 0;
	static final int ZoneBandDist_INVALID = 0x80000000;
	static int ZoneBandDist = ZoneBandDist_INVALID;
	static final byte[] ZoneBands_Type = new byte[MaxZoneBands];
	static final int[] ZoneBands_fPosY = new int[MaxZoneBands];


	/**
	 * Scrolls every zone band up by the zone speed, drops bands that have left the viewport top,
	 * drives the zone's state, and in states 8 and 10 appends new bands at the bottom.
	 */
	static void UpdateZone()
	{
	    //Move the zone bands and drop the ones that left the viewport
		for(int Zone = 0; Zone < NumZoneBands;)
		{
			byte Type = ZoneBands_Type[ Zone ];
			int fPosY = ZoneBands_fPosY[ Zone ] - AM.RedAliensEncounter_fZoneSpeed;
			int PosY = ( RefCamPosY + Global.RoundFixed( fPosY ) );
			int MaxY;
			switch( Type )
			{
			//ZoneBand1
            case 0:
               MaxY = PosY + AM.ZoneBand1_MaxY;
           break;

           //ZoneBand2
			case 1:
				MaxY = PosY + AM.ZoneBand2_MaxY;
				break;
			default:
				MaxY = 0;
				break;
			}
			
			if( MaxY <= RefViewportMinY )
			{
				// The removed band's updated position is discarded. The later bands are shifted
				// down one slot so the arrays stay packed in spawn order.
				NumZoneBands--;
				for( int Band = Zone; Band < NumZoneBands; Band++ )
				{
					ZoneBands_Type[ Band ] = ZoneBands_Type[ Band + 1 ];
					ZoneBands_fPosY[ Band ] = ZoneBands_fPosY[ Band + 1 ];
				}
			}
			else
			{
                ZoneBands_Type[ Zone ] = Type;
                ZoneBands_fPosY[Zone] = fPosY;
                Zone++;
            }
		}
		
		//Move the zone
		int NextZoneRelPosY = Integer.MIN_VALUE;
		switch( ZoneState )
		{
		//ZONESTATE_ACTIVE
		case 1:
			{
				int RowHeight = AM.Zone_RowCellMaxY - AM.Zone_RowCellMinY;
				// Enough rows to cover the viewport, rounded up, plus one for the row partly above
				// the top. For example, a height of 100 with RowHeight 30 gives (100 + 29) / 30 +
				// 1 = 5 rows. RowHeight must be positive.
				NumZoneRows = ( Map.ViewportRelMaxY - Map.ViewportRelMinY + RowHeight - 1 ) / RowHeight + 1;

				fZonePosY -= AM.RedAliensEncounter_fZoneSpeed;
				// Each time a whole row has scrolled above the viewport top, the zone top moves
				// down one row. This keeps it within one row of the top, so the fixed number of
				// rows keeps covering the screen.
				while( true )
				{
					int RowRelPosY = Global.RoundFixed( fZonePosY );
					if( RefViewportMinY >= RefCamPosY + RowRelPosY + RowHeight )
						fZonePosY += Global.FixedFromInt( RowHeight );
					else
						break;
				}
			}
		break;

		//ZONESTATE_CLOSED
		case 2:
			{
				// In the closed state the zone no longer wraps and scrolls out. Its bottom is the
				// top plus all rows plus the bottom edge below the last row cell.
				fZonePosY -= AM.RedAliensEncounter_fZoneSpeed;
				NextZoneRelPosY = RefCamPosY + Global.RoundFixed( fZonePosY );
				int RowHeight = AM.Zone_RowCellMaxY - AM.Zone_RowCellMinY;
				NextZoneRelPosY += NumZoneRows * RowHeight + ( AM.Zone_MaxY - AM.Zone_RowCellMaxY );
				// Deactivation happens only once the bottom edge reaches the viewport top.
				if( NextZoneRelPosY <= RefViewportMinY )
					ZoneState = ZONESTATE_INACTIVE;
			}
		break;
		default:
			break;
		}
		
		if( State == 8 || State == 10 )
		{
            //Find the lowest edge of the last band and of the closing zone
			int ZoneRelMaxY;
			// All bands move at the same speed and new ones are appended at the bottom, so the
			// last band is always the lowest.
			if( NumZoneBands != 0 )
			{
				int BandRelPosY = RefCamPosY + Global.RoundFixed( ZoneBands_fPosY[ NumZoneBands - 1 ] );
				switch( ZoneBands_Type[ NumZoneBands - 1 ] )
				{
				case 0:
					ZoneRelMaxY = Math.max( Integer.MIN_VALUE, BandRelPosY + AM.ZoneBand1_MaxY );
					break;

				case 1:
					ZoneRelMaxY = Math.max( Integer.MIN_VALUE, BandRelPosY + AM.ZoneBand2_MaxY );
					break;
				default:
					ZoneRelMaxY = Integer.MIN_VALUE;
					break;
				}
			}
			else
				ZoneRelMaxY = Integer.MIN_VALUE;

			// NextZoneRelPosY keeps its MIN_VALUE sentinel outside the closed state.
			if( NextZoneRelPosY != Integer.MIN_VALUE )
				ZoneRelMaxY = Math.max( ZoneRelMaxY, NextZoneRelPosY );
			
			// With no bands and no closing zone there is no gap to wait for, so a band is added at
			// once.
			if( ZoneRelMaxY != Integer.MIN_VALUE )
			{
				//Wait until the gap to the viewport bottom reaches a random distance
				int DistToViewportBottom = RefViewportMaxY - ZoneRelMaxY;
				// The random gap is chosen once and kept until it is reached, then reset so the
				// next gap gets a fresh value.
				if( ZoneBandDist == ZoneBandDist_INVALID )
					ZoneBandDist = Global.RandomNum( AM.RedAliensEncounter_MinZoneBandDist, AM.RedAliensEncounter_MaxZoneBandDist );
				if( DistToViewportBottom < ZoneBandDist )
					return;
				ZoneBandDist = ZoneBandDist_INVALID;
			}

			//If the number of bands has yet to meet its max, then add a band randomly
			if( NumZoneBands < MaxZoneBands )
			{
				//Picks one of the two band types
				switch( Global.RandomNum( 0, 1 ) )
				{
				case 0:
					ZoneBands_Type[ NumZoneBands ] = 0;
					// Places the band's MinY edge at ViewportRelMaxY relative to RefCamPosY, so
					// the band enters from the bottom.
					ZoneBands_fPosY[ NumZoneBands ] = Global.FixedFromInt( ViewportRelMaxY - AM.ZoneBand1_MinY );
					break;
					
				case 1:
					ZoneBands_Type[ NumZoneBands ] = 1;
					ZoneBands_fPosY[ NumZoneBands ] = Global.FixedFromInt( ViewportRelMaxY - AM.ZoneBand2_MinY );
					break;
				}	
				NumZoneBands++;
			}
		}
	}

	static void PaintZone()
	{
		// Each paint starts from the saved transform, so translations never accumulate. This must
		// stay paired with RestoreTransform at the end.
		AnimPlayer.SaveTransform();
		
		//Paint all the zone bands
		for( int Zone = 0; Zone < NumZoneBands; Zone++ )
		{
			AnimPlayer.CopySavedTransform();
			int PosY = ( RefCamPosY + Global.RoundFixed( ZoneBands_fPosY[ Zone ] ) );
			AnimPlayer.Translate( Map.RefCamPosX, PosY );
			switch( ZoneBands_Type[ Zone ] )
			{
			case 0:
				AnimPlayer.Paint( AM.ZoneBand1, Map.Time );
				break;
			case 1:
				AnimPlayer.Paint( AM.ZoneBand2, Map.Time );
				break;
			}
		}
		
		//Render the zone if it is active
		if( Map.ZoneState != Map.ZONESTATE_INACTIVE )
		{
		   //PosY is the top of the zone on screen
			int PosY = ( RefCamPosY + Global.RoundFixed( fZonePosY ) );
			if( Map.RealViewportMinY < PosY )
			{
				//Paint the top edge
				AnimPlayer.CopySavedTransform();
				// Subtracting Zone_RowCellMinY aligns the top of the anim's row cell with PosY.
				AnimPlayer.Translate( Map.RefCamPosX, PosY - AM.Zone_RowCellMinY );
				AnimPlayer.SetNodeVis( AM.Zone_Edge1, true );
				AnimPlayer.Paint( AM.Zone, Map.Time );
				// Every paint shows one node only. ResetNodeParams clears the visibility before
				// the next SetNodeVis.
				AnimPlayer.ResetNodeParams();
			}
			
			//Paint the rows
			int RowHeight = AM.Zone_RowCellMaxY - AM.Zone_RowCellMinY;
			for( int Row = 0; Row < NumZoneRows; Row++ ) 
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate( Map.RefCamPosX, PosY + Row * RowHeight - AM.Zone_RowCellMinY );
				AnimPlayer.SetNodeVis( AM.Zone_Row, true );
				AnimPlayer.Paint( AM.Zone, Map.Time );
				AnimPlayer.ResetNodeParams();
			}
			
			//The bottom edge paint
			PosY += NumZoneRows * RowHeight;
			if( PosY < Map.RealViewportMaxY )
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate( Map.RefCamPosX, PosY - AM.Zone_RowCellMaxY );
				AnimPlayer.SetNodeVis( AM.Zone_Edge2, true );
				AnimPlayer.Paint( AM.Zone, Map.Time );
				AnimPlayer.ResetNodeParams();
			}
		}
		AnimPlayer.RestoreTransform();
	}
	

	static void InitSpeech()
	{
		SpeechMessageId = 0;
	}

	static boolean HasSpeech()
	{
		// Message id 0 means no message.
		return SpeechMessageId != 0;
	}

	static void StartSpeech( int MessageId )
	{
		 // Skip only blocks new conversations. Follow-up messages go through SetSpeechMessage
		 // directly.
		 if(Skip) return; // dont start msg
		SetSpeechMessage( MessageId );
	}

	static void SetSpeechMessage( int MessageId )
	{
		SpeechMessageId = MessageId;
		String Text = GetSpeechMessageInfo( MessageId );
		// GetRect reports its rect through Global.Res1 to Res4, so the speaker in Res2 must be
		// read before it is called.
		int Res2 = Global.Res2;
			
		//Text bounds
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.GetRect( Anim.HUD, Anim.HUD_SpeechText, GetSpeechAvatarAnimTime( Res2 ) );
		int WinMinX = Global.Res1;
		int WinMaxX = Global.Res2 + (Global.ScreenWidth - Anim.HUD_ScreenWidth);
		
		//Count the lines of the content
		int H = Game.ContentFont.getHeight();
		// Passing no Graphics only measures the text. The result divided by the font height gives
		// the line count. The width is kept at least 1.
		NumSpeechLines = Game.ContentFont.drawTextInRect( null, Text, 0, 0, 0, Math.max( WinMaxX - WinMinX, 1), 0, 20 ) / H;
		
		//start from top line
		TopSpeechLineIndex = 0;
	}

	static void ExitSpeech()
	{
		SpeechMessageId = 0;
	}

	static void MoreButtonActivated()
	{
		// Each page shows three lines, matching the three-line window in PaintSpeech.
		TopSpeechLineIndex += 3;
		
		//was this the last page of the message?
		if( TopSpeechLineIndex >= NumSpeechLines )
		{
			//sets Global.Res1 to the next message id
			GetSpeechMessageInfo( SpeechMessageId );
			if( Global.Res1 != 0 )
				SetSpeechMessage( Global.Res1 );
			else
				ExitSpeech();
		}
	}

    static void PaintSpeech()
	{
		if( SpeechMessageId == 0 )
			return;
		String Text = GetSpeechMessageInfo( SpeechMessageId );
		int AvatarAnimTime = GetSpeechAvatarAnimTime( Global.Res2 );

		int WinMinX = Anim.HUD_SpeechWindowMinX;
		int WinMaxX = Anim.HUD_SpeechWindowMaxX + (Global.ScreenWidth - Anim.HUD_ScreenWidth);
		
		// Nothing is drawn when the window has no width.
		if( WinMinX >= WinMaxX )
			return;
		
		//Window bounds
		int WinMinY = Anim.HUD_SpeechWindowMinY;
		int WinMaxY = Anim.HUD_SpeechWindowMaxY;

		//Text bounds
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.GetRect( Anim.HUD, Anim.HUD_SpeechText, AvatarAnimTime );
		int TextMinX = Global.Res1;
		int TextMaxX = Global.Res2 + (Global.ScreenWidth - Anim.HUD_ScreenWidth);
		
		int TextMinY = Global.Res3;
		int TextMaxY = Global.Res4;
		
		//Grow the window to fit three lines
		int H = Game.ContentFont.getHeight();
		int TextHeight = H * 3;
		// Growth resizes the window so the text area holds exactly three lines. It is negative
		// when the text area is taller than that, which shrinks the window.
		int Growth = TextHeight - ( TextMaxY - TextMinY );
		Game.PaintWindow( WinMinX, WinMaxX, WinMinY, WinMaxY + Growth );
		
		//Speech window contents
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.SetNodeVis( Anim.HUD_Speech, true );
		AnimPlayer.Paint( Anim.HUD, AvatarAnimTime );
	    AnimPlayer.ResetNodeParams();
	    
	    //Draw the visible lines
		Game.ContentFont.drawTextInRect( Global.Graphics2D, Text.toString(), -( TopSpeechLineIndex * H ), TextMinX, Global.ScreenHeight - ( TextMaxY + Growth ), Math.max( TextMaxX - TextMinX, 1), TextHeight, 20 );
	}
	
	/**
	 * Returns the text for MessageId and sets Res1 to the next id (0 for none) and Res2 to the
	 * speaker id used by GetSpeechAvatarAnimTime. Unknown ids return null and leave Res1 and Res2
	 * unchanged.
	 */
	static String GetSpeechMessageInfo( int MessageId )
	{
		//based on message id; Res1 gets the next message id, Res2 the speaker
		switch( MessageId )
		{
		case 1:
			Global.Res1 = 2;
			Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_1");
			
		case 2:
			Global.Res1 = 3;
			Global.Res2 = 3;
			return Strings.getProperty("red_aliens_encounter_2");
			
		case 3:
			Global.Res1 = 0;
			Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_3");
			
	    case 4:
		    Global.Res1 = 5;
	        Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_4");

	    case 5:
		    Global.Res1 = 0;
		    Global.Res2 = 3;
			return Strings.getProperty("red_aliens_encounter_5");

	    case 6:
		    Global.Res1 = 7;
		    Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_6");

	    case 7:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_7");

	    case 8:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_8");
    
    	case 9:
        	Global.Res1 = 10;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_greet_1");

        case 10:
        	Global.Res1 = 11;
		    Global.Res2 = 1;
		    return Strings.getProperty("villain_greet_2");

	    case 11:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_greet_3");

        case 12:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_1");

        case 13:
		    Global.Res1 = 14;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_2");

        case 14:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_3");

        case 15:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_4");

        case 16:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_warn_tunnel");

        case 17:
		    Global.Res1 = 18;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_tanker_1");

        case 18:
		    Global.Res1 = 19;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_tanker_2");

        case 19:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_tanker_3");

        case 20:
		    Global.Res1 = 21;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_spider_1");

        case 21:
		    Global.Res1 = 22;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_spider_2");

        case 22:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_spider_3");

        case 23:
		    Global.Res1 = 24;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_bombing_1");

        case 24:
		    Global.Res1 = 25;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_bombing_2");

        case 25:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_bombing_3");

        case 26:
		    Global.Res1 = 27;
		    Global.Res2 = 0;
			return Strings.getProperty("bombing_tutorial_1");

        case 27:
		    Global.Res1 = 28;
		    Global.Res2 = 0;
			return Strings.getProperty("bombing_tutorial_2");

        case 28:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
		    if( Game.hasStylus )
				return Strings.getProperty("bombing_tutorial_3_");
			else
				return Strings.getProperty("bombing_tutorial_3");

        case 29:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			if( Game.hasStylus )
				return Strings.getProperty("bombing_tutorial_4_");
			else 
				return Strings.getProperty("bombing_tutorial_4");

        case 30:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("bombing_tutorial_5");

        case 31:
		    Global.Res1 = 32;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_paratrooper_1");

        case 32:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_paratrooper_2");

        case 33:
		    Global.Res1 = 34;
		    Global.Res2 = 2;
			return Strings.getProperty("test_bomber_1");

        case 34:
		    Global.Res1 = 35;
		    Global.Res2 = 1;
			return Strings.getProperty("test_bomber_2");

        case 35:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("test_bomber_3");

        case 36:
		    Global.Res1 = 37;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_damaged_1");

        case 37:
		    Global.Res1 = 38;
		    Global.Res2 = 2;
			return Strings.getProperty("bomber_damaged_2");

        case 38:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_damaged_3");

        case 39:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_mines");

        case 40:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_defenses");

        case 41:
		    Global.Res1 = 42;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_plan_1");

        case 42:
		    Global.Res1 = 43;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_plan_2");

        case 43:
		    Global.Res1 = 44;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_plan_3");

        case 44:
		    Global.Res1 = 45;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_plan_4");

        case 45:
		    Global.Res1 = 46;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_plan_5");

        case 46:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_plan_6");

        case 47:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("cyclop_dead_1");

        case 48:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("cyclop_dead_2");

        case 49:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_clash_1");

        case 50:
		    Global.Res1 = 51;
		    Global.Res2 = 2;
			return Strings.getProperty("bomber_clash_2");

        case 51:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_clash_3");

        case 52:
		    Global.Res1 = 53;
		    Global.Res2 = 1;
			return Strings.getProperty("hero_return_1");

        case 53:
		    Global.Res1 = 54;
		    Global.Res2 = 3;
			return Strings.getProperty("hero_return_2");

        case 54:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("hero_return_3");

        default:
			return null;
		}
	}

	static int GetSpeechAvatarAnimTime( int AvatarId )
	{
		switch( AvatarId )
		{
		//SPEAKER_NONE
		case 0:
			return Anim.HUD_SpeechAvatarNoneStart;

		//SPEAKER_HERO
		case 1:
			return Anim.HUD_SpeechAvatarHeroStart;

		//SPEAKER_VILLAIN
		case 2:
			return Anim.HUD_SpeechAvatarVillainStart;

		//SPEAKER_BASE
		case 3:
			return Anim.HUD_SpeechAvatarBaseStart;

		default:
			return 0;
		}
	}

    static final int
    SCOREMULT_CHAINLEN_2            = 10,
    SCOREMULT_CHAINLEN_3            = 15,
    SCOREMULT_CHAINLEN_4            = 20;
	
	static final int ChainLenMaxTime = 5000;
	

	
	static void InitScoring()
	{
		Score = 0;
		ChainLen = 1;
		// Backdating the last death by 5000 makes the first kill fall outside both the 25-tick
		// chain window and the 100-tick multiplier window.
		ChainLastDeathTime = Map.Time - ChainLenMaxTime;
		ScoreMultStartTime = Integer.MIN_VALUE;
		MaxChainLen = 0;
	}

	static void AddScore( int Score )
	{
		// Every score, not only kills, goes through the chain multiplier.
		Map.Score += ApplyScoreMult( Score );		
	}

	static void HandleWeakEnemyDeath( int Score )
	{
		int LastChainLenTime = Map.Time - Map.ChainLastDeathTime;
		
		//Death close enough to the previous one extends the chain
		if( LastChainLenTime <= 25 )
		{
			Map.ChainLen++;
			Map.ChainLastDeathTime = Map.Time;
	
			//Chain started?
			if( Map.ChainLen == 10 )
				Map.ScoreMultStartTime = Map.Time;
			
			switch( Map.ChainLen )
			{
			case 10:
			
				Game.ShowScoreMultX2();
				break;
			case 15:
				
				Game.ShowScoreMultX3();
				break;
			case 20:
				
				Game.ShowScoreMultX4();
				break;
			}
	
			Map.MaxChainLen = Math.max( Map.MaxChainLen, Map.ChainLen );
		}
		else if( LastChainLenTime > 100 || Map.ChainLen < 10 )
		{
			Map.ChainLen = 1;
			Map.ChainLastDeathTime = Map.Time;
		}
	
		// Scoring after the chain update means the kill that reaches 10 is already doubled.
		Map.AddScore( Score );
		NumDestroyedWeakEnemies++;
	}

	static int ApplyScoreMult( int Score )
	{
		// The thresholds are checked from highest to lowest, so a chain of 17 gives x3.
		if( ( Map.Time - Map.ChainLastDeathTime ) <= 100 )
		{
			if( Map.ChainLen >= SCOREMULT_CHAINLEN_4 )
				Score *= 4;					
			else if( Map.ChainLen >= SCOREMULT_CHAINLEN_3 )
				Score *= 3;					
			else if( Map.ChainLen >= SCOREMULT_CHAINLEN_2 )
				Score *= 2;					
		}
		
		return Score;
	}

	static void ShowPermCountPane()
	{
		if( HasGoalUnits() || Map.PlayMode == 2 )
			Game.ShowCountPane();
	}

	static void WriteCountPaneText()
	{
		// The loop counter takes priority over goal units, which take priority over the PlayMode 2
		// kill count. Each is written as "current/required".
		if( Map.LoopStartMarkerOffset != 0 && Map.LoopReqUnitCount != 0 )
		{
			Global.TextBuf_WriteInt( Map.LoopCurUnitCount );
			Global.TextBuf_WriteString( "/" );
			Global.TextBuf_WriteInt( Map.LoopReqUnitCount );
		}
		else if( HasGoalUnits() )
		{
			Global.TextBuf_WriteInt( NumDestroyedGoalUnits() );
			Global.TextBuf_WriteString( "/" );
			Global.TextBuf_WriteInt( NumGoalUnits() );
		}
		else if( Map.PlayMode == 2 )
		{
			Global.TextBuf_WriteInt( NumDestroyedWeakEnemies );
			Global.TextBuf_WriteString( "/" );
			Global.TextBuf_WriteInt( Map.ReqUnitCount );
		}
	}  
	static int CalcHullTime( int Roll, int MaxRoll )
	{
		return Roll + MaxRoll;
	}  

    /**
     * Tests A/B < C/D by cross-multiplying, for example 1/3 < 1/2 because 1*2 < 1*3. The result
     * holds only when B and D are positive and the products fit in an int.
     */
    static boolean FracLess( int A, int B, int C, int D )
	{
		return A * D < C * B;
	}

}
