/*
 * Plays animations stored as one flat short array read from "/a.bin": each animation begins with a
 * count of clip pairs, then the pairs, then a linked list of root nodes whose children follow each
 * node's fixed-size record. Paint walks these trees, resolving each node's time, visibility and
 * position from constant fields or keyframe tracks, and draws pictures and filled rectangles
 * through Global.Graphics2D under a current transform that callers set, compose, save and restore
 * beforehand. Per-node overrides queued with SetNodeTime, SetNodeVis and ShiftNodeX/Y are
 * consulted while painting. Mark, StartLoadMarkedPics, LoadMarkedPic and FreeTransientPics handle
 * pictures: mark those an animation uses, load them one per call, and later free those not marked
 * permanent. Helper results pass through the shared Global.Res1 to Res4, so each must be read
 * before the next such call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class AnimPlayer
{

/**
 * Record sizes are counted in shorts; a node's first child starts right after its record, so each
 * size decides where the child list begins. Field indexes are relative to the node offset.
 */
static final int PictureOccNodeSize=6;
static final int PictureOccNode_PicIndex=5;

static final int FilledRectNodeSize=10;
static final int FilledRectNode_ColorRed=7;
static final int FilledRectNode_ColorGreen=8;
static final int FilledRectNode_ColorBlue=9;
static final int RectNodeSize=7;
static final int RectNode_Width=5;
static final int RectNode_Height=6;
static final int NodeSize=5;
static final int InstanceNodeSize=6;
static final int InstanceNode_OrigNodeOffset=5;

/**
 * Holds every animation, node and track; all offsets in this class index into it, and offset 0
 * ends a linked list.
 */
static short[] Animations;

static public void Init0()
{
	// Must run before Init, which fills this array. Pics_Permanent is a bitset of one int per 32
	// pictures, rounded up: 40 pictures need (40+31)>>5 = 2 words.
	Animations=new short[Anim.AnimationsSize];
	Pics_Image=new Image[Anim.NumPics];
	Pics_Permanent=new int[(Anim.NumPics+32-1)>>5];
}

static void Init()
{
	Global.BeginRead("/a.bin");
	try
	{
		// EndRead in the finally block runs even when reading throws.
		Global.ReadShorts(Animations,0,Anim.AnimationsSize);
	}finally
	{
		Global.EndRead();
	}
}

//Transform

static int CurTransformType;
/**
 * With CurTransformType these form the current transform, a type and an offset, which the drawing
 * and rect helpers apply to node coordinates.
 */
static int CurTransformX;
static int CurTransformY;


/**
 * Bit n is set for transform type n; types 0 to 3 are the ones Rotate produces and 4 is the one
 * MirrorRelYAxis produces.
 */
static final int TransformSet_None=1<<0;
static final int TransformSet_Rot90=1<<1;
static final int TransformSet_Rot180=1<<2;
static final int TransformSet_Rot270=1<<3;
static final int TransformSet_Mirror=1<<4;
static final int TransformSet_MirrorRot90=1<<5;
static final int TransformSet_MirrorRot180=1<<6;
static final int TransformSet_MirrorRot270=1<<7;

static final int TransformSet_AllRots=TransformSet_None|TransformSet_Rot90|TransformSet_Rot180|TransformSet_Rot270;
static final int TransformSet_All=TransformSet_AllRots|TransformSet_Mirror|TransformSet_MirrorRot90|TransformSet_MirrorRot180|TransformSet_MirrorRot270;

/**
 * SaveTransform and RestoreTransform must be called in pairs nested no deeper than this.
 */
static final int MaxSavedTransforms=3;

static int NumSavedTransforms;
static final byte[] SavedTransforms_Type=new byte[MaxSavedTransforms];
static final int[] SavedTransforms_x=new int[MaxSavedTransforms];
static final int[] SavedTransforms_y=new int[MaxSavedTransforms];

static void SetPos(int x,int y)
{
	// Type 0 makes the transform a pure translation, dropping any rotation or mirroring set
	// before.
	CurTransformType=0;
	CurTransformX=x;
	CurTransformY=y;
}

static void GetPos()
{
	Global.Res1=CurTransformX;
	Global.Res2=CurTransformY;
}

static void PrependTransform(int Type,int x,int y)
{
	// The current transform goes first and the new one second; Global returns the combined type
	// and offset in Res1 to Res3, which replace the current transform.
	Global.ConcatTransforms(CurTransformType,CurTransformX,CurTransformY,Type,x,y);
	CurTransformType=Global.Res1;
	CurTransformX=Global.Res2;
	CurTransformY=Global.Res3;
}

static void Translate(int x,int y)
{
	PrependTransform(0,x,y);
}

static void Rotate(int Angle)
{
	// Only the low two bits count, so Angle 5 gives the same quarter turn as 1.
	PrependTransform(Angle&3,0,0);
}

static void MirrorRelYAxis()
{
	PrependTransform(4,0,0);
}

static void TransformPoint(int x,int y)
{
	Global.TransformPoint(CurTransformType,CurTransformX,CurTransformY,x,y);
}

static void TransformRect(int MinX,int MaxX,int MinY,int MaxY)
{
	Global.TransformBounds(CurTransformType,CurTransformX,CurTransformY,MinX,MaxX,MinY,MaxY);
}

static void SaveTransform()
{
	SavedTransforms_Type[NumSavedTransforms]=(byte)CurTransformType;
	SavedTransforms_x[NumSavedTransforms]=CurTransformX;
	SavedTransforms_y[NumSavedTransforms]=CurTransformY;
	NumSavedTransforms++;
}

static void RestoreTransform()
{
	// Reads the top entry before popping it.
	CopySavedTransform();
	NumSavedTransforms--;
}

static void CopySavedTransform()
{
	// Reads the top entry without popping it, so a caller can return to the saved state several
	// times.
	CurTransformType=SavedTransforms_Type[NumSavedTransforms-1];
	CurTransformX=SavedTransforms_x[NumSavedTransforms-1];
	CurTransformY=SavedTransforms_y[NumSavedTransforms-1];
}

//Node Params

static final int MaxTreeDepth=10;

/**
 * Each override takes three shorts in NodeParams: this type code, the node offset and the value,
 * so the array holds 50 overrides.
 */
static final int NodeParamType_Time=0;
static final int NodeParamType_Vis=1;
static final int NodeParamType_ShiftX=2;
static final int NodeParamType_ShiftY=3;

static final short[] NodeParams=new short[3*50];
static int NodeParamsPos;
/**
 * Lookups scan only from NodeParamsStart to NodeParamsPos; a special-paint group moves
 * NodeParamsStart forward so its overrides stay apart from the outer ones.
 */
static int NodeParamsStart;

/**
 * Filled by FindNodeInSubTree with the path from a root node down to the searched node; ChainLen
 * is its length.
 */
static final short[] Chain=new short[MaxTreeDepth];
static int ChainLen;


/**
 * Each flag says at least one override of that kind is queued, letting the lookups skip the scan
 * when none is.
 */
static boolean HasNodeTime;
static boolean HasNodeVis;
static boolean HasNodeX;
static boolean HasNodeY;

static void SetNodeTime(int NodeOffset,int Time)
{
	// Node offsets and values are cast to short, so they must fit in 16 bits.
	NodeParams[NodeParamsPos+0]=0;//NodeParamType_Time
	NodeParams[NodeParamsPos+1]=(short)NodeOffset;
	NodeParams[NodeParamsPos+2]=(short)Time;
	NodeParamsPos+=3;
	HasNodeTime=true;
}

static void SetNodeVis(int NodeOffset,boolean Vis)
{
	NodeParams[NodeParamsPos+0]=1;//NodeParamType_Vis
	NodeParams[NodeParamsPos+1]=(short)NodeOffset;
	NodeParams[NodeParamsPos+2]=(short)(Vis?1:0);
	NodeParamsPos+=3;
	HasNodeVis=true;
}

static void ShiftNodeX(int NodeOffset,int ShiftX)
{
	NodeParams[NodeParamsPos+0]=2;//NodeParamType_ShiftX
	NodeParams[NodeParamsPos+1]=(short)NodeOffset;
	NodeParams[NodeParamsPos+2]=(short)ShiftX;
	NodeParamsPos+=3;
	HasNodeX=true;
}

static void ShiftNodeY(int NodeOffset,int ShiftY)
{
	NodeParams[NodeParamsPos+0]=3;//NodeParamType_ShiftY
	NodeParams[NodeParamsPos+1]=(short)NodeOffset;
	NodeParams[NodeParamsPos+2]=(short)ShiftY;
	NodeParamsPos+=3;
	HasNodeY=true;
}

static void ResetNodeParams()
{
	// Drops overrides queued since NodeParamsStart; those of an enclosing frame below it stay.
	NodeParamsPos=NodeParamsStart;
	HasNodeTime=false;
	HasNodeVis=false;
	HasNodeX=false;
	HasNodeY=false;
}

static int GetNodeTime(int NodeOffset,int ParentNodeTime)
{
	// Returns the value of the first matching time override, else the parent's time, so a node
	// with no override runs on its parent's clock.
	if (HasNodeTime)
	for (int i=NodeParamsStart;i<NodeParamsPos;i+=3)
	{
		switch (NodeParams[i+0])
		{
		case 0://NodeParamType_Time
			if (NodeParams[i+1]==NodeOffset) return NodeParams[i+2];
			break;
		case 1://NodeParamType_Vis
		case 2://NodeParamType_ShiftX
		case 3://NodeParamType_ShiftY
			break;
		}
	}
	return ParentNodeTime;
}

//AnimPlayer

static final int NodeType_PictureOcc=0;
static final int NodeType_FilledRect=1;
static final int NodeType_HollowRect=2;
static final int NodeType_Group=3;
static final int NodeType_Instance=4;

static final int NodeHeader_TypeMask=7;
static final int NodeHeader_HasChildNodes=1<<3;
static final int NodeHeader_Clipped=1<<4;
static final int NodeHeader_SpecialPaint=1<<5;
static final int NodeHeader_LocalTransformTypePos=9;


static final int Node_Header=0;
static final int Node_NextNodeOffset=1;
static final int Node_Visible=2;
static final int Node_RelPosX=3;
static final int Node_RelPosY=4;

static final int NodeHeader_VisibleAnimated=1<<6;
static final int NodeHeader_RelPosXAnimated=1<<7;
static final int NodeHeader_RelPosYAnimated=1<<8;
static final int NodeHeader_WidthAnimated=1<<9;
static final int NodeHeader_HeightAnimated=1<<10;
static final int NodeHeader_ColorRedAnimated=1<<11;
static final int NodeHeader_ColorGreenAnimated=1<<12;
static final int NodeHeader_ColorBlueAnimated=1<<13;


static void GetMarkerPos(int AnimOffset,int NodeOffset,int DefTime)
{
	CalcNodeAbsPos(AnimOffset,NodeOffset,DefTime);
	TransformPoint(Global.Res1,-Global.Res2);
}

static void GetRect(int AnimOffset,int NodeOffset,int DefTime)
{
	CalcNodeAbsPos(AnimOffset,NodeOffset,DefTime);
	int x=Global.Res1;
	int y=Global.Res2;
	CalcRectSize(NodeOffset,Global.Res3);
	int w=Global.Res1;
	int h=Global.Res2;
	y=-y;
	TransformRect(x,x+w,y-h,y);
}

static void Paint(int AnimOffset,int DefTime)
{
	// Root nodes start past the count word and the clip pairs: with 2 pairs at offset 100 the
	// first root is at 100+1+4 = 105. Each node's next offset links the list, and 0 ends it.
	for (int NodeOffset=AnimOffset+1+(Animations[AnimOffset]<<1);NodeOffset!=0;NodeOffset=Animations[NodeOffset+Node_NextNodeOffset])
		PaintSubTree(NodeOffset,0,0,DefTime,AnimOffset,DefTime);
}

static void PaintSubTree(int NodeOffset,int ParentNodeAbsPosX,int ParentNodeAbsPosY,int ParentNodeTime,int AnimOffset,int DefTime)
{
	// The time is resolved first so that an overridden time also drives the visibility track; an
	// invisible node skips its whole subtree.
	int Time=GetNodeTime(NodeOffset,ParentNodeTime);
	if (CalcNodeVis(NodeOffset,Time)==1)
	{
		int Clipped=Animations[NodeOffset+Node_Header]&NodeHeader_Clipped;
		// A clipped node inside this one saves over the single saved clip, so this node keeps its own.
		int SavedClipX=0,SavedClipY=0,SavedClipWidth=0,SavedClipHeight=0;
		// Scans the animation's clip pairs (clipped node, clip-rect node) for this node's clip
		// rectangle, then intersects the clip with it; the previous clip is put back after the
		// children are painted.
		if (Clipped!=0)
		{
			int i=0;
			int ClipPos=AnimOffset+1;
			int ClipRectNodeOffset=0;
			while (i<Animations[AnimOffset])
			{
				if (Animations[ClipPos+0]==NodeOffset)
				{
					ClipRectNodeOffset=Animations[ClipPos+1];
					break;
				}
				ClipPos+=2;
				i++;
			}

			SaveClip();
			SavedClipX=ClipRectX;SavedClipY=ClipRectY;SavedClipWidth=ClipRectWidth;SavedClipHeight=ClipRectHeight;
			// This runs before CalcNodeRelPos because it overwrites the Global results that are
			// read just below.
			AddClipRect(AnimOffset,ClipRectNodeOffset,DefTime);
		}

		CalcNodeRelPos(NodeOffset,Time);

		// Positions accumulate down the tree: a child's absolute position is its parent's plus its
		// own relative offset.
		int x=ParentNodeAbsPosX+Global.Res1;
		int y=ParentNodeAbsPosY+Global.Res2;
		int NodeOffset_=0;

		int NodeType=Animations[NodeOffset+Node_Header]&NodeHeader_TypeMask;
		switch (NodeType)
		{
		case NodeType_PictureOcc:
			int PictureIndex=Animations[NodeOffset+PictureOccNode_PicIndex];
			Image Pic=Pics_Image[PictureIndex];

			int PicWidth=Pic.getWidth();
			int PicHeight=Pic.getHeight();
			// The header bits from 9 up give the picture's local transform type.
			int Type=Animations[NodeOffset+Node_Header]>>>NodeHeader_LocalTransformTypePos;

			int PicX;
			int PicY;
			// Node y is negated into the y-up space of the transform, and each case offsets the
			// anchor by the picture's width or height according to the local transform type before
			// it is combined with the current transform.
			switch (Type)
			{
			case 0: PicX=x;PicY=-y-PicHeight; break;
			case 1: PicX=x+PicHeight;PicY=-y-PicWidth; break;
			case 2: PicX=x+PicWidth;PicY=-y; break;
			case 3: PicX=x;PicY=-y; break;
			case 4: PicX=x+PicWidth;PicY=-y-PicHeight; break;
			case 5: PicX=x+PicHeight;PicY=-y; break;
			case 6: PicX=x;PicY=-y; break;
			case 7: PicX=x;PicY=-y-PicWidth; break;
			default: PicX=0;PicY=0; break;
			}
			Global.ConcatTransforms(CurTransformType,CurTransformX,CurTransformY,Type,PicX,PicY);
			PicX=Global.Res2;
			PicY=Global.Res3;
			//Animation y grows upwards, screen y grows downwards
			switch (Global.Res1)
			{
			// Res1 is the combined transform type; each case picks the matching Sprite transform
			// and, since drawing anchors at LEFT|TOP in y-down screen space, shifts by the drawn
			// width or height. For types 1, 3, 5 and 7 the drawn image's width and height are
			// swapped.
			case 0: Global.Graphics2D.drawImage(Pic,PicX,Global.Graphics2DHeight-(PicY+PicHeight),Graphics.LEFT|Graphics.TOP); break;
			case 1: Global.Graphics2D.drawRegion(Pic,0,0,PicWidth,PicHeight,Sprite.TRANS_ROT270,PicX-PicHeight,Global.Graphics2DHeight-(PicY+PicWidth),Graphics.LEFT|Graphics.TOP); break;
			case 2: Global.Graphics2D.drawRegion(Pic,0,0,PicWidth,PicHeight,Sprite.TRANS_ROT180,PicX-PicWidth,Global.Graphics2DHeight-PicY,Graphics.LEFT|Graphics.TOP); break;
			case 3: Global.Graphics2D.drawRegion(Pic,0,0,PicWidth,PicHeight,Sprite.TRANS_ROT90,PicX,Global.Graphics2DHeight-PicY,Graphics.LEFT|Graphics.TOP); break;
			case 4: Global.Graphics2D.drawRegion(Pic,0,0,PicWidth,PicHeight,Sprite.TRANS_MIRROR,PicX-PicWidth,Global.Graphics2DHeight-(PicY+PicHeight),Graphics.LEFT|Graphics.TOP); break;
			case 5: Global.Graphics2D.drawRegion(Pic,0,0,PicWidth,PicHeight,Sprite.TRANS_MIRROR_ROT270,PicX-PicHeight,Global.Graphics2DHeight-PicY,Graphics.LEFT|Graphics.TOP); break;
			case 6: Global.Graphics2D.drawRegion(Pic,0,0,PicWidth,PicHeight,Sprite.TRANS_MIRROR_ROT180,PicX,Global.Graphics2DHeight-PicY,Graphics.LEFT|Graphics.TOP); break;
			case 7: Global.Graphics2D.drawRegion(Pic,0,0,PicWidth,PicHeight,Sprite.TRANS_MIRROR_ROT90,PicX,Global.Graphics2DHeight-(PicY+PicWidth),Graphics.LEFT|Graphics.TOP); break;
			}
			NodeOffset_=NodeOffset+PictureOccNodeSize;
			break;

		case NodeType_FilledRect:
			// Size and colour may be animated; the rect spans downward from the negated node y by
			// its height before being transformed.
			CalcRectSize(NodeOffset,Time);
			int Width=Global.Res1;
			int Height=Global.Res2;
			int RectY=-y;
			TransformRect(x,x+Width,RectY-Height,RectY);
			int x1=Global.Res1;
			int x2=Global.Res2;
			int y1=Global.Res3;
			int y2=Global.Res4;
			CalcFilledRectColor(NodeOffset,Time);
			// Converts y-up bounds back to screen rows: with a 320-pixel-high target and y1=10,
			// y2=50 the fill covers rows 270 to 309.
			Global.Graphics2D.fillRect(x1,Global.Graphics2DHeight-y2,x2-x1,y2-y1);
			NodeOffset_=NodeOffset+FilledRectNodeSize;
			break;

		case NodeType_HollowRect:
			// Draws nothing; the record is only skipped so its children can be painted.
			NodeOffset_=NodeOffset+RectNodeSize;
			break;

		case NodeType_Group:
			boolean SpecialPaint=(Animations[NodeOffset+Node_Header]&NodeHeader_SpecialPaint)!=0;
			if (SpecialPaint)
			{
				int PrevNodeParamsStart=NodeParamsStart;
				NodeParamsStart=NodeParamsPos;

				boolean PrevHasNodeTime=HasNodeTime;
				HasNodeTime=false;
				boolean PrevHasNodeVis=HasNodeVis;
				HasNodeVis=false;
				boolean PrevHasNodeX=HasNodeX;
				HasNodeX=false;
				boolean PrevHasNodeY=HasNodeY;
				HasNodeY=false;

				Game.PaintSpecialAnimNode(AnimOffset,NodeOffset);

				HasNodeY=PrevHasNodeY;
				HasNodeX=PrevHasNodeX;
				HasNodeVis=PrevHasNodeVis;
				HasNodeTime=PrevHasNodeTime;
				NodeParamsStart=PrevNodeParamsStart;
			}

			NodeOffset_=NodeOffset+NodeSize;
			break;

		case NodeType_Instance:
			// Paints the referenced node's subtree at this instance's position and time; the
			// instance's own children follow.
			PaintSubTree(Animations[NodeOffset+InstanceNode_OrigNodeOffset],x,y,Time,AnimOffset,DefTime);
			NodeOffset_=NodeOffset+InstanceNodeSize;
			break;
		}

		// NodeOffset_ is the first child, right after this node's record.
		if ((Animations[NodeOffset+Node_Header]&NodeHeader_HasChildNodes)!=0)
			for (int ChildNodeOffset=NodeOffset_;ChildNodeOffset!=0;ChildNodeOffset=Animations[ChildNodeOffset+Node_NextNodeOffset])
				PaintSubTree(ChildNodeOffset,x,y,Time,AnimOffset,DefTime);

		if (Clipped!=0)
		{
			ClipRectX=SavedClipX;ClipRectY=SavedClipY;ClipRectWidth=SavedClipWidth;ClipRectHeight=SavedClipHeight;
			RestoreClip();
		}
	}
}

static int CalcNodeVis(int NodeOffset,int NodeTime)
{
	// A visibility override for this node wins over the stored value or track; PaintSubTree
	// compares the result with 1.
	if (HasNodeVis)
	for (int i=NodeParamsStart;i<NodeParamsPos;i+=3)
	{
		switch (NodeParams[i+0])
		{
		case 0://NodeParamType_Time
			break;
		case 1://NodeParamType_Vis
			if (NodeParams[i+1]==NodeOffset) return NodeParams[i+2];
			break;
		case 2://NodeParamType_ShiftX
		case 3://NodeParamType_ShiftY
			break;
		}
	}
	// Without the animated flag the field is the value itself; with it, the field is the offset of
	// a keyframe track.
	if ((Animations[NodeOffset+Node_Header]&NodeHeader_VisibleAnimated)==0)
	{
		return Animations[NodeOffset+Node_Visible];
	}else
	{
		return CalcTrackValue(Animations[NodeOffset+Node_Visible],NodeTime);
	}
}

//Global.Res1,Global.Res2=Rel X,Y
static void CalcNodeRelPos(int NodeOffset,int NodeTime)
{
	// X overrides are added and Y overrides subtracted; only the first matching override of each
	// kind applies.
	int Header=Animations[NodeOffset+Node_Header];

	int x;
	if ((Header&NodeHeader_RelPosXAnimated)==0)
	{
		x=Animations[NodeOffset+Node_RelPosX];
	}else
	{
		x=CalcTrackValue(Animations[NodeOffset+Node_RelPosX],NodeTime);
	}
	if (HasNodeX)
	for (int i=NodeParamsStart;i<NodeParamsPos;i+=3)
	{
		switch (NodeParams[i+0])
		{
		case 0://NodeParamType_Time
		case 1://NodeParamType_Vis
			break;
		case 2://NodeParamType_ShiftX
			if (NodeParams[i+1]==NodeOffset)
			{
				x+=NodeParams[i+2];
				// Moves i so the loop's own step ends it after this first match.
				i=NodeParamsPos-3;
				break;
			}
		case 3://NodeParamType_ShiftY
			break;
		}
	}

	int y;
	if ((Header&NodeHeader_RelPosYAnimated)==0)
	{
		y=Animations[NodeOffset+Node_RelPosY];
	}else
	{
		y=CalcTrackValue(Animations[NodeOffset+Node_RelPosY],NodeTime);
	}
	if (HasNodeY)
	for (int i=NodeParamsStart;i<NodeParamsPos;i+=3)
	{
		switch (NodeParams[i+0])
		{
		case 0://NodeParamType_Time
		case 1://NodeParamType_Vis
		case 2://NodeParamType_ShiftX
			break;
		case 3://NodeParamType_ShiftY
			if (NodeParams[i+1]==NodeOffset)
			{
				y-=NodeParams[i+2];
				i=NodeParamsPos-3;
				break;
			}
			break;
		}
	}

	Global.Res1=x;
	Global.Res2=y;
}

static void CalcRectSize(int NodeOffset,int NodeTime)
{
	int x;
	int y;
	short[] seg=Animations;
	int offs=NodeOffset;

	{
		// i is advanced past the header, so offsets 4 and 5 reach RectNode_Width and
		// RectNode_Height; 512 and 1024 are the WidthAnimated and HeightAnimated bits.
		int i=offs+Node_Header;
		int Header=seg[i+0];

		i++;
		x=((Header&512/*NodeHeader_WidthAnimated*/)==0)?
			seg[i+4/*RectNode_Width*/]
			:
			CalcTrackValue(seg[i+4/*RectNode_Width*/],NodeTime);

		y=((Header&1024/*NodeHeader_HeightAnimated*/)==0)?
			seg[i+5/*RectNode_Height*/]
			:
			CalcTrackValue(seg[i+5/*RectNode_Height*/],NodeTime);
	}
	
	Global.Res1=x;
	Global.Res2=y;
}

static void CalcFilledRectColor(int NodeOffset,int NodeTime)
{
	int r;
	int g;
	int b;
	short[] seg=Animations;
	int offs=NodeOffset;

	{
		int i=offs+Node_Header;
		int Header=seg[i+0];

		// Each channel is a constant or a track, chosen by its own header bit; the colour is set
		// on the graphics rather than returned.
		r=((Header&2048/*NodeHeader_ColorRedAnimated*/)==0)?
			seg[i+FilledRectNode_ColorRed]
			:
			CalcTrackValue(seg[i+FilledRectNode_ColorRed],NodeTime);

		g=((Header&4096/*NodeHeader_ColorGreenAnimated*/)==0)?
			seg[i+FilledRectNode_ColorGreen]
			:
			CalcTrackValue(seg[i+FilledRectNode_ColorGreen],NodeTime);

		b=((Header&8192/*NodeHeader_ColorBlueAnimated*/)==0)?
			seg[i+FilledRectNode_ColorBlue]
			:
			CalcTrackValue(seg[i+FilledRectNode_ColorBlue],NodeTime);
	}
	
	Global.Graphics2D.setColor(r,g,b);
}

/**
 * Track layout: a header short, then key pairs (time, value). Header bit 0 loops the track, bit 1
 * selects stepped rather than linear values, and the bits from 2 up give the key count.
 */
static int CalcTrackValue(int TrackOffset,int Time)
{
	int Header=Animations[TrackOffset];
	TrackOffset++;

	//Записи должны быть в порядке возрастания
	int StartTime=Animations[TrackOffset+0];
	int StartVal=Animations[TrackOffset+1];
	int EndTime=Animations[TrackOffset+((Header>>>2)-1)*2];
	int EndVal=Animations[TrackOffset+((Header>>>2)-1)*2+1];
	int InterpolationMode=(Header>>>1)&1;

	if (Time>EndTime)
	{
		if ((Header&1)==0)
		{
			return EndVal;
		}else
		{
			// Loops with period EndTime-StartTime+1: keys at 0 and 10 turn Time 13 into 13%11 = 2.
			Time=(Time-StartTime)%(EndTime-StartTime+1)+StartTime;
		}
	}else
	if (Time<StartTime)
	{
		if ((Header&1)==0)
		{
			return StartVal;
		}else
		{
			// Wraps backward the same way: with keys at 0 and 10, Time -3 becomes 10-13%11 = 8.
			Time=EndTime-(EndTime-Time)%(EndTime-StartTime+1);
		}
	}

	// Walks the keys until Time falls before the next key; with Time now inside the key range it
	// returns by the last key at the latest.
	while (true)
	{
	if (Time==StartTime) return StartVal;

	int NextTime=Animations[TrackOffset+2];
	if (Time<NextTime)
	{
		switch (InterpolationMode)
		{
		// Linear: keys (0,10) and (10,30) at Time 5 give 10+20*5/10 = 20, with integer division.
		case 0:	return StartVal+(Animations[TrackOffset+3]-StartVal)*(Time-StartTime)/(NextTime-StartTime);
		// Time is below NextTime here, so this yields StartVal, holding each value until the next
		// key.
		case 1:	return Time>=NextTime?Animations[TrackOffset+3]:StartVal;
		default: return 0;
		}
	}
	StartTime=Animations[TrackOffset+2];
	StartVal=Animations[TrackOffset+2+1];
	TrackOffset+=2;
	}
}

//Utils

static void CalcNodeAbsPos(int AnimOffset,int NodeOffset,int DefTime)
{
	// Stops at the first root whose subtree holds the node; Chain then lists the path from that
	// root.
	for (int i=AnimOffset+1+(Animations[AnimOffset]<<1);i!=0;i=Animations[i+Node_NextNodeOffset])
		if (FindNodeInSubTree(i,0,NodeOffset)) break;

	int x=0;
	int y=0;
	int Time=DefTime;
	// Each level can override the time inherited from the level above, and relative offsets add
	// up; Res3 returns the node's own time, which GetRect uses for animated sizes.
	for (int k=0;k<ChainLen;k++)
	{
		int i=Chain[k];
		Time=GetNodeTime(i,Time);
		CalcNodeRelPos(i,Time);
		x+=Global.Res1;
		y+=Global.Res2;
	}

	Global.Res1=x;
	Global.Res2=y;
	Global.Res3=Time;
}

static boolean FindNodeInSubTree(int NodeOffset,int NodeDepth,int KeyNodeOffset)
{
	// The match sets ChainLen; each ancestor writes its own slot while the recursion unwinds.
	if (NodeOffset==KeyNodeOffset)
	{
		Chain[NodeDepth]=(short)NodeOffset;
		ChainLen=NodeDepth+1;
		return true;
	}

	int Header=Animations[NodeOffset+Node_Header];

	if ((Header&NodeHeader_HasChildNodes)!=0)
	{
		int NodeOffset_=0;

		// Only child lists are searched; the subtree an instance node refers to is not entered.
		int NodeType=Animations[NodeOffset+Node_Header]&NodeHeader_TypeMask;
		switch (NodeType)
		{
		case NodeType_PictureOcc:NodeOffset_=NodeOffset+PictureOccNodeSize; break;
		case NodeType_FilledRect:NodeOffset_=NodeOffset+FilledRectNodeSize; break;
		case NodeType_HollowRect:NodeOffset_=NodeOffset+RectNodeSize; break;
		case NodeType_Group:   NodeOffset_=NodeOffset+NodeSize; break;
		case NodeType_Instance:NodeOffset_=NodeOffset+InstanceNodeSize; break;
		}

		for (int ChildNodeOffset=NodeOffset_;ChildNodeOffset!=0;ChildNodeOffset=Animations[ChildNodeOffset+Node_NextNodeOffset])
			if (FindNodeInSubTree(ChildNodeOffset,NodeDepth+1,KeyNodeOffset))
			{
				Chain[NodeDepth]=(short)NodeOffset;
				return true;
			}
	}
	return false;
}

static int ClipRectX;
static int ClipRectY;
static int ClipRectWidth;
static int ClipRectHeight;

static void SaveClip()
{
	ClipRectX=Global.Graphics2D.getClipX();
	ClipRectY=Global.Graphics2D.getClipY();
	ClipRectWidth=Global.Graphics2D.getClipWidth();
	ClipRectHeight=Global.Graphics2D.getClipHeight();
}

static void RestoreClip()
{
	Global.Graphics2D.setClip(ClipRectX,ClipRectY,ClipRectWidth,ClipRectHeight);
}

static void AddClipRect(int AnimOffset,int NodeOffset,int DefTime)
{
	// GetRect's transformed bounds are in y-up space; after conversion to screen rows they are
	// intersected with the current clip, which never widens it.
	GetRect(AnimOffset,NodeOffset,DefTime);
	int x=Global.Res1;
	int x2=Global.Res2;
	int y1=Global.Res3;
	int y2=Global.Res4;
	Global.Graphics2D.clipRect(x,Global.Graphics2DHeight-y2,x2-x,y2-y1);
}

static void AddClipRect(int MinX,int MaxX,int MinY,int MaxY)
{
	// Takes bounds in transform-local coordinates, unlike the node-based overload.
	TransformRect(MinX,MaxX,MinY,MaxY);
	int x=Global.Res1;
	int x2=Global.Res2;
	int y1=Global.Res3;
	int y2=Global.Res4;
	Global.Graphics2D.clipRect(x,Global.Graphics2DHeight-y2,x2-x,y2-y1);
}


//Mark stuff

static final int MarkMode_Permanent=0;
static final int MarkMode_Transient=1;

/**
 * Set before Mark: with MarkMode_Permanent, newly marked pictures also get their permanent bit,
 * which keeps FreeTransientPics from freeing them.
 */
static int MarkMode;

static Image[] Pics_Image;
static int[] Pics_Permanent;

static void Mark(int AnimOffset,int TransformSet)
{
	for (int NodeOffset=AnimOffset+1+(Animations[AnimOffset]<<1);NodeOffset!=0;NodeOffset=Animations[NodeOffset+Node_NextNodeOffset])
		MarkSubTree(NodeOffset,TransformSet);
}

static void MarkSubTree(int NodeOffset,int TransformSet)
{
	int NodeOffset_=0;
	short[] seg=Animations;
	int off=NodeOffset;

	// Offsets failing this range check only print a message; the node and its children are
	// skipped.
	if (off+Node_Header<=seg.length&&off+Node_Header>=0)
	{

	int Header=seg[off+Node_Header];

	int NodeType=seg[off+Node_Header]&NodeHeader_TypeMask;
	switch (NodeType)
	{
	case NodeType_PictureOcc:
		{
			int PictureIndex=seg[off+PictureOccNode_PicIndex];

			// A picture is counted once: only null slots get the placeholder and add to
			// LoadProgressMax; already marked or loaded ones are left alone.
			if (Pics_Image[PictureIndex]==null)
			{
				Pics_Image[PictureIndex]=Global.ImageNotCreatedYet;

				if (MarkMode==MarkMode_Permanent)
				{
					// Picture 37 sets bit 5 of word 1.
					Pics_Permanent[PictureIndex>>5]|=1<<(PictureIndex&31);
				}

				Game.LoadProgressMax++;
			}

			NodeOffset_=NodeOffset+PictureOccNodeSize;
		}
		break;
	case NodeType_FilledRect:
		NodeOffset_=NodeOffset+FilledRectNodeSize;
		break;
	case NodeType_HollowRect:
		NodeOffset_=NodeOffset+RectNodeSize;
		break;
	case NodeType_Group:
		NodeOffset_=NodeOffset+NodeSize;
		break;
	case NodeType_Instance:
		NodeOffset_=NodeOffset+InstanceNodeSize;
		break;
	}

	if ((Header&NodeHeader_HasChildNodes)!=0)
		for (int ChildNodeOffset=NodeOffset_;ChildNodeOffset!=0;ChildNodeOffset=Animations[ChildNodeOffset+Node_NextNodeOffset])
			MarkSubTree(ChildNodeOffset,TransformSet);

	}else
	{
		System.out.println("NodeOffset="+NodeOffset+", Node_Header="+Node_Header);
		System.out.println("!!!!!! Error");
	}
}

static void MarkPicTransform(int PicIndex,int AnimTransformType,int LocalTransformType)
{
	Global.ConcatTransforms(AnimTransformType,LocalTransformType);
}

static final int LoadMarkedPicResult_More=0;
static final int LoadMarkedPicResult_Done=1;

/**
 * MIN_VALUE marks that no load pass is running; StartLoadMarkedPics must be called before
 * LoadMarkedPic.
 */
static int LoadPicIndex=Integer.MIN_VALUE;
static void StartLoadMarkedPics()
{
	LoadPicIndex=0;
}

/**
 * Loads at most one marked picture per call, so a caller can show progress between calls: it
 * returns More after each attempt and Done once the scan passes the last picture.
 */
static int LoadMarkedPic()
{
	try{
		while (true)
		{
			if (LoadPicIndex==Anim.NumPics)
			{
				LoadPicIndex=Integer.MIN_VALUE;
				return LoadMarkedPicResult_Done;
			}else
			{
				if (Pics_Image[LoadPicIndex]==Global.ImageNotCreatedYet)
				{
					Pics_Image[LoadPicIndex]=Global.LoadImage("/pngs/a"+LoadPicIndex+".png");
					break;
				}
			}
			LoadPicIndex++;
		} 
	}catch (Exception e){}

	// An exception from LoadImage also lands here, so progress and the index still advance and
	// that slot keeps its placeholder.
	Game.LoadProgress++;
	LoadPicIndex++;
	return LoadMarkedPicResult_More;
}

//Clones

static void PrecalcPicTransform_Clones(int PicIndex,Image[] Clones,int TransformTypeS)
{
	// Only slots holding the placeholder get a clone, built from the loaded picture with the given
	// Sprite transform.
	if (Clones[PicIndex]==Global.ImageNotCreatedYet)
	{
		Image Pic=Pics_Image[PicIndex];
		Clones[PicIndex]=Image.createImage(Pic,0,0,Pic.getWidth(),Pic.getHeight(),TransformTypeS);
	}
}

static void FreeTransientPics()
{
	// Passes to Global.FreeImage each non-null slot without a permanent bit, including slots still
	// holding the placeholder.
	for (int k=0;k<Anim.NumPics;k++)
		if (Pics_Image[k]!=null)
		if ((Pics_Permanent[k>>5]&1<<(k&31))==0)
			Global.FreeImage(Pics_Image,k);
}

}
