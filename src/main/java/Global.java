/*
 * Shared static state and helpers for a MIDP game: eight-way sprite transforms, 14-bit fixed-point
 * math, a reusable text buffer painted to the screen, and a buffered big-endian reader for binary
 * resources. Methods that produce several values write them into the static slots Res1 to Res6
 * instead of returning an object, so a caller must copy those slots before the next such call
 * overwrites them. Several paint helpers take y measured upward from the bottom and turn it into a
 * screen row with Graphics2DHeight - y. Reading runs BeginRead, then Read calls, then EndRead, all
 * sharing one stream and the ReadBuf window; text runs TextBuf_Reset, then writes, then a paint.
 */
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Global
{
	static final boolean DevBuild = false;

	/**
	 * Alignment codes for TextBuf_Paint: Left and Right apply only to XAlign, Top and Bottom only
	 * to YAlign, Center to either; any other pairing falls to the default position 0.
	 */
	static final int Left = 0;
	static final int Right = 1;
	static final int Bottom = 2;
	static final int Top = 3;
	static final int Center = 4;

	static final int BombingMode_Crosshair = 0;
	static final int BombingMode_Immediate = 1;

	static final int PaintWay_drawRegion = 0;
	static final int PaintWay_Clones = 1;
	static final int PaintWay_Sprites = 2;
	static final int PaintWay = PaintWay_drawRegion;
	static final int BombingMode = BombingMode_Crosshair;

	static final int UndefInt = Integer.MIN_VALUE;

	static int ScreenWidth;
	static int ScreenHeight;

	static int ScreenWidthReal;
	static int ScreenHeightReal;

	static int Res1;
	static int Res2;
	static int Res3;
	static int Res4;

	/**
	 * Target of every paint helper here; Graphics2DWidth and Graphics2DHeight bound
	 * PaintRectOutside and flip y in the gradient and outside helpers, while TextBuf_Paint uses
	 * ScreenWidth and ScreenHeight instead.
	 */
	static Graphics Graphics2D;
	static int Graphics2DWidth;
	static int Graphics2DHeight;

	/**
	 * Per-transform 2x2 matrix entries indexed by TransformType 0..7 and filled in the static
	 * block; Rot90 gives x' = -y, y' = x, and Mirror gives x' = -x, y' = y.
	 */
	static final byte[] TransformMat11;
	static final byte[] TransformMat12;
	static final byte[] TransformMat21;
	static final byte[] TransformMat22;
	static final int TransformType_None = 0;
	static final int TransformType_Rot90 = 1;
	static final int TransformType_Rot180 = 2;
	static final int TransformType_Rot270 = 3;
	static final int TransformType_Mirror = 4;
	static final int TransformType_MirrorRot90 = 5;
	static final int TransformType_MirrorRot180 = 6;
	static final int TransformType_MirrorRot270 = 7;

	/**
	 * 14-bit fixed point: fOne is 1.0 and fHalf is 0.5, so 1.5 is stored as 24576.
	 */
	static final int fOne = 16384;
	static final int fHalf = 8192;
	static final int FixedFracBits = 14;


	/**
	 * Logical length of the text; TextBuf_Reset only rewinds it, so TextBuf may still hold old
	 * characters past TextBufPos, and painting measures and draws just the first TextBufPos of
	 * them.
	 */
	static int TextBufPos;
	static String TextBuf = "";

	static InputStream ReadStream = null;
	static final int ReadBufLen = 1024;
	static final byte[] ReadBuf = new byte[ReadBufLen];
	/**
	 * Next unread index in ReadBuf; a value equal to ReadBufLen means empty and makes ReadByte
	 * refill.
	 */
	static int ReadBufPos;

	static final int BuyWay_Fake = 0;
	static final int BuyWay_JalroRelLib = 1;

	static final int BuyWay = BuyWay_JalroRelLib;

	static int Res5;
	static int Res6;

	static final int[] Pixel = { 0 };
	static final Image ImageNotCreatedYet;

	/**
	 * Copies the canvas size into both the working and the Real screen sizes; it reads
	 * Main.libCanvas, so that canvas must exist first.
	 */
	static void Init()
	{
		ScreenWidth = Main.libCanvas.getWidth();
		ScreenHeight = Main.libCanvas.getHeight();
		ScreenWidthReal = Main.libCanvas.getWidth();
		ScreenHeightReal = Main.libCanvas.getHeight();
	}

	static void TransformPoint( int TransformType, int TransformX, int TransformY, int x, int y )
	{
		// Example: Rot90 (11 = 0, 12 = -1, 21 = 1, 22 = 0) at offset (10, 20) maps (3, 4) to Res1
		// = -4 + 10 = 6, Res2 = 3 + 20 = 23.
		Res1 = (TransformMat11[TransformType] * x + TransformMat12[TransformType] * y) + TransformX;
		Res2 = (TransformMat21[TransformType] * x + TransformMat22[TransformType] * y) + TransformY;
	}

	static void TransformBounds( int TransformType, int TransformX, int TransformY, int MinX, int MaxX, int MinY, int MaxY )
	{
		// Gives the axis-aligned bounds after the transform, Res1..Res2 for x and Res3..Res4 for
		// y, matching the matrix tables case by case; a negated axis swaps which input bound
		// becomes the minimum, so Rot90 sends y in 0..5 to x from TransformX - 5 to TransformX. A
		// type outside 0..7 leaves the Res slots untouched.
		switch ( TransformType )
		{
		case TransformType_None:
		{
			Res1 = MinX + TransformX;
			Res2 = MaxX + TransformX;
			Res3 = MinY + TransformY;
			Res4 = MaxY + TransformY;
			break;
		}
		case TransformType_Rot90:
		{
			Res1 = TransformX - MaxY;
			Res2 = TransformX - MinY;
			Res3 = MinX + TransformY;
			Res4 = MaxX + TransformY;
			break;
		}
		case TransformType_Rot180:
		{
			Res1 = TransformX - MaxX;
			Res2 = TransformX - MinX;
			Res3 = TransformY - MaxY;
			Res4 = TransformY - MinY;
			break;
		}
		case TransformType_Rot270:
		{
			Res1 = MinY + TransformX;
			Res2 = MaxY + TransformX;
			Res3 = TransformY - MaxX;
			Res4 = TransformY - MinX;
			break;
		}
		case TransformType_Mirror:
		{
			Res1 = TransformX - MaxX;
			Res2 = TransformX - MinX;
			Res3 = MinY + TransformY;
			Res4 = MaxY + TransformY;
			break;
		}
		case TransformType_MirrorRot90:
		{
			Res1 = TransformX - MaxY;
			Res2 = TransformX - MinY;
			Res3 = TransformY - MaxX;
			Res4 = TransformY - MinX;
			break;
		}
		case TransformType_MirrorRot180:
		{
			Res1 = MinX + TransformX;
			Res2 = MaxX + TransformX;
			Res3 = TransformY - MaxY;
			Res4 = TransformY - MinY;
			break;
		}
		case TransformType_MirrorRot270:
		{
			Res1 = MinY + TransformX;
			Res2 = MaxY + TransformX;
			Res3 = MinX + TransformY;
			Res4 = MaxX + TransformY;
			break;
		}
		}
	}

	/**
	 * Row t1, column t2 gives the type whose matrix is M(t1) times M(t2), i.e. t2 applied first
	 * and t1 after; row Mirror, column Rot90 gives MirrorRot270 because (x, y) goes to (-y, x) and
	 * then to (y, x).
	 */
	static final byte[][] ConcatTransformsTable =
	{
		{ TransformType_None, TransformType_Rot90, TransformType_Rot180, TransformType_Rot270, TransformType_Mirror, TransformType_MirrorRot90, TransformType_MirrorRot180, TransformType_MirrorRot270 },
		{ TransformType_Rot90, TransformType_Rot180, TransformType_Rot270, TransformType_None, TransformType_MirrorRot90, TransformType_MirrorRot180, TransformType_MirrorRot270, TransformType_Mirror },
		{ TransformType_Rot180, TransformType_Rot270, TransformType_None, TransformType_Rot90, TransformType_MirrorRot180, TransformType_MirrorRot270, TransformType_Mirror, TransformType_MirrorRot90 },
		{ TransformType_Rot270, TransformType_None, TransformType_Rot90, TransformType_Rot180, TransformType_MirrorRot270, TransformType_Mirror, TransformType_MirrorRot90, TransformType_MirrorRot180 },

		{ TransformType_Mirror, TransformType_MirrorRot270, TransformType_MirrorRot180, TransformType_MirrorRot90, TransformType_None, TransformType_Rot270, TransformType_Rot180, TransformType_Rot90 },
		{ TransformType_MirrorRot90, TransformType_Mirror, TransformType_MirrorRot270, TransformType_MirrorRot180, TransformType_Rot90, TransformType_None, TransformType_Rot270, TransformType_Rot180 },
		{ TransformType_MirrorRot180, TransformType_MirrorRot90, TransformType_Mirror, TransformType_MirrorRot270, TransformType_Rot180, TransformType_Rot90, TransformType_None, TransformType_Rot270 },
		{ TransformType_MirrorRot270, TransformType_MirrorRot180, TransformType_MirrorRot90, TransformType_Mirror, TransformType_Rot270, TransformType_Rot180, TransformType_Rot90, TransformType_None }
	};

	/**
	 * The combined offset is t2's offset pushed through t1's matrix plus t1's offset, so
	 * ConcatTransforms(Rot90, 10, 20, None, 3, 4) yields Res1 = Rot90, Res2 = 6, Res3 = 23.
	 */
	static void ConcatTransforms( int t1Type, int t1x, int t1y, int t2Type, int t2x, int t2y )
	{
		Res1 = ConcatTransformsTable[t1Type][t2Type];
		Res2 = (TransformMat11[t1Type] * t2x + TransformMat12[t1Type] * t2y) + t1x;
		Res3 = (TransformMat21[t1Type] * t2x + TransformMat22[t1Type] * t2y) + t1y;
	}

	static int ConcatTransforms( int t1Type, int t2Type )
	{
		return ConcatTransformsTable[t1Type][t2Type];
	}

	/**
	 * Rounds toward negative infinity for n > 0, unlike Java's / which truncates: FloorDiv(-7, 2)
	 * gives (-7 - 1) / 2 = -4 where -7 / 2 gives -3.
	 */
	static int FloorDiv( int m, int n )
	{
		if ( m >= 0 )
		{
			return m / n;
		}
		else
		{
			return (m - (n - 1)) / n;
		}

	}

	static int Lerp( int v1, int v2, int Time, int Duration )
	{
		// Truncating integer interpolation: Lerp(0, 100, 1, 4) = 25; Duration 0 throws
		// ArithmeticException, and (v2 - v1) * Time is computed in int.
		return v1 + (v2 - v1) * Time / Duration;
	}

	static int RandomNum( int Min, int Max )
	{
		return Utils.getRandomInt( Min, Max );
	}

	static boolean RandomEvent( int fProb )
	{
		// fProb is a fixed-point probability compared with a draw requested over 0..fOne-1, so
		// fHalf asks for roughly even odds and values at or below 0 never fire.
		return Utils.getRandomInt( 0, fOne - 1 ) < fProb;
	}

	static int DivInt( int m, int n )
	{
		// m is shifted to 14 fraction bits in a long so large m cannot overflow, and n/2 is added
		// so the floor division below rounds to nearest for positive n; DivInt(1, 3) gives (16384
		// + 1) / 3 = 5461, about 0.333.
		long product = (((long)m) << FixedFracBits) + (n >> 1);

		if (product >= 0)
		{
			return (int) (product / n);
		}
		else
		{
			return (int) ((product - (n - 1)) / n);
		}
	}

	static int UnpackInt32( short[] a, int Offset )
	{
		// Low word first; the low half is masked to unsigned and the high half keeps its sign, so
		// {-1, 0} gives 65535.
		int lo = a[Offset] & 0xffff;
		int hi = a[Offset + 1];
		return (hi << 16) | lo;
	}

	static void PackInt32( short[] a, int Offset, int n )
	{
		// Inverse of UnpackInt32: 65535 is stored as {-1, 0}.
		a[Offset] = (short)(n << 16 >> 16);
		a[Offset + 1] = (short)(n >> 16);
	}

	static void TextBuf_Reset()
	{
		TextBufPos = 0;
	}

	public static void TextBuf_WriteString( String s )
	{
		int Len = s.length();
		// Anything past TextBufPos is dropped before appending, so text left over from an earlier
		// use is discarded here.
		TextBuf = TextBuf.substring(0, TextBufPos) + s;
		TextBufPos += Len;
	}

	static void TextBuf_WriteString( short[] Storage, int Offset, int Len )
	{
		for ( int i = 0; i < Len; i++ )
		{
			// Each short is taken as one UTF-16 code unit.
			char c = (char)(Storage[Offset + i] & 0xffff);
			replaceChar(TextBufPos++, c);
		}
	}

	static void TextBuf_WriteString( char[] Elems )
	{
		TextBuf = TextBuf.substring(0, TextBufPos) + new String(Elems);
		TextBufPos += Elems.length;
	}

	static void TextBuf_WriteInt_2Digits( int num )
	{
		// Expects 0..99; single digits get a leading zero, so 7 writes 07 and 42 writes 42.
		if ( num < 10 )
		{
			replaceChar( TextBufPos++, '0' );
			replaceChar( TextBufPos++, (char)('0' + num) );
		}
		else
		{
			replaceChar( TextBufPos++, (char)('0' + num / 10) );
			replaceChar( TextBufPos++, (char)('0' + num % 10) );
		}
	}

	static void TextBuf_WriteInt( int num )
	{
		int Start = TextBufPos;

		boolean IsNeg = num < 0;

		// Digits go in least significant first and the span is reversed at the end; Math.abs of
		// the remainder keeps each digit in 0..9 for negative input, including Integer.MIN_VALUE.
		// Example: -305 writes 5, 0, 3, - and reverses to -305.
		do
		{
			replaceChar( TextBufPos++, (char)('0' + Math.abs(num % 10)) );

			num /= 10;
		}
		while ( num != 0 );

		if ( IsNeg )
		{
			replaceChar( TextBufPos++, '-' );
		}

		TextBuf_ReverseRange( Start, TextBufPos );
	}

	static void TextBuf_WriteLong( long num )
	{
		int Start = TextBufPos;

		boolean IsNeg = num < 0;

		// Same digit-then-reverse scheme as TextBuf_WriteInt, on a long.
		do
		{
			replaceChar( TextBufPos++, (char)('0' + Math.abs(num % 10)) );

			num /= 10;
		}
		while ( num != 0 );

		if ( IsNeg )
		{
			replaceChar( TextBufPos++, '-' );
		}

		TextBuf_ReverseRange( Start, TextBufPos );
	}

	static void TextBuf_ReverseRange( int Start, int End )
	{
		// Start is inclusive and End exclusive; characters are swapped inward from both ends.
		int i = Start, j = End - 1;
		char temp;

		while ( i < j )
		{
			temp = TextBuf.charAt(i);
			replaceChar(i, TextBuf.charAt(j));
			replaceChar(j, temp);
			i++;
			j--;
		}
	}

	static void TextBuf_WriteFixed( int Value )
	{
		double dvalue = Value;

		// Divides by fOne as a double and appends Java's decimal text, so 24576 writes 1.5.
		TextBuf_WriteString( "" + (dvalue / 16384) );
	}

	static void TextBuf_WriteTime( int Time )
	{
		// Time / 25 gives whole seconds. Under 60 seconds only the number is written (250 writes
		// 10); otherwise minutes and two-digit seconds, with hours in front from 60 minutes on:
		// 9000 writes 6:00 and 90000 writes 1:00:00. A true PRADA property swaps the colon for a
		// dot.
		int Seconds = Time / 25;

		if ( Seconds < 60 )
		{
			TextBuf_WriteInt( Seconds );
		}
		else
		{
			int Minutes = Seconds / 60;
			Seconds = Seconds % 60;
			boolean prada = Strings.getProperty("PRADA", false);

			if ( Minutes < 60 )
			{
				TextBuf_WriteInt( Minutes );
			}
			else
			{
				int Hours = Minutes / 60;
				Minutes = Minutes % 60;
				TextBuf_WriteInt( Hours );
				TextBuf_WriteString( prada ? "." : ":" );
				TextBuf_WriteInt_2Digits( Minutes );
			}

			TextBuf_WriteString( prada ? "." : ":" );
			TextBuf_WriteInt_2Digits( Seconds );
		}
	}

	static void TextBuf_Paint( int XAlign, int YAlign, int Line )
	{
		Font font = Font.getDefaultFont();
		char[] TextBuf_chars = TextBuf.toCharArray();
		int Width = font.charsWidth(TextBuf_chars, 0, TextBufPos);
		int Height = font.getHeight();

		int x;

		switch ( XAlign )
		{
		case Left:
		{
			x = 0;
			break;
		}
		case Right:
		{
			x = ScreenWidth - Width;
			break;
		}
		case Center:
		{
			x = (ScreenWidth - Width) >> 1;
			break;
		}
		default:
		{
			x = 0;
			break;
		}
		}

		int y;

		switch ( YAlign )
		{
		case Top:
		{
			y = Line * Height;
			break;
		}
		case Bottom:
		{
			y = ScreenHeight - Height - Line * Height;
			break;
		}
		case Center:
		{
			y = ((ScreenHeight - Height) >> 1) +
				Line * Height;
			break;
		}
		default:
		{
			y = 0;
			break;
		}
		}

		Graphics2D.setColor( 0xffffff );
		Graphics2D.fillRect( x, y, Width, Height );
		Graphics2D.setColor( 0x000000 );
		Graphics2D.setFont( font );
		Graphics2D.drawChars( TextBuf_chars, 0, TextBufPos, x, y, Graphics.TOP | Graphics.LEFT );
	}

	static void TextBuf_Paint()
	{
		Font font = Font.getDefaultFont();
		char[] TextBuf_chars = TextBuf.toCharArray();
		int Width = font.charsWidth(TextBuf_chars, 0, TextBufPos);
		int Height = font.getHeight();

		// Stores the anchor position in Res1 / Res2
		AnimPlayer.GetPos();

		// Centres the box on the anchor; the anchor's y counts up from the bottom, so ScreenHeight
		// - Res2 turns it into a screen row.
		int x = Res1 - (Width >> 1);
		int y = ScreenHeight - Res2 - (Height >> 1);

		Graphics2D.setColor( 0xffffff );
		Graphics2D.fillRect( x, y, Width, Height );
		Graphics2D.setColor( 0x000000 );
		Graphics2D.setFont(font);
		Graphics2D.drawChars( TextBuf_chars, 0, TextBufPos, x, y, Graphics.TOP | Graphics.LEFT );
	}

	static void BeginRead( String FilePath )
	{
		// Stream and buffer are static, so only one file can be read at a time; a missing resource
		// throws RuntimeException naming the path.
		ReadStream = Utils.getResourceAsStream( FilePath );

		if ( ReadStream == null )
		{
			throw new RuntimeException( "Cannot open file '" + FilePath + "'." );
		}

		// Marks the buffer empty so the first read fills it from the new stream.
		ReadBufPos = ReadBufLen;
	}

	static void EndRead()
	{
		Utils.closeInputStream(ReadStream);
		ReadStream = null;
	}

	static byte ReadByte()
	{
		// Refills the whole buffer once it is used up, looping because read may return fewer bytes
		// than asked. Any exception, including getting no data at a refill, comes out as
		// RuntimeException.
		if ( ReadBufPos == ReadBufLen )
		{
			try
			{
				int Filled = 0;
				int n;

				while ( Filled < ReadBufLen && (n = ReadStream.read( ReadBuf, Filled, ReadBufLen - Filled )) > 0 )
				{
					Filled += n;
				}

				if ( Filled == 0 )
				{
					throw new RuntimeException( "Cannot read data from file." );
				}
			}
			catch ( Exception e )
			{
				throw new RuntimeException( "Cannot read data from file." );
			}

			ReadBufPos = 0;
		}

		return ReadBuf[ReadBufPos++];
	}

	static int ReadUnsignedByte()
	{
		return ReadByte() & 0xff;
	}

	static short ReadShort()
	{
		byte hi;
		byte lo;

		// Fast path when both bytes are already buffered; otherwise ReadByte handles the refill
		// between them. Big-endian: bytes 0x12, 0x34 give 0x1234.
		if ( ReadBufPos <= ReadBufLen - 2 )
		{
			// Read from buffer
			hi = ReadBuf[ReadBufPos++];
			lo = ReadBuf[ReadBufPos++];
		}
		else
		{
			// Read from stream
			hi = ReadByte();
			lo = ReadByte();
		}

		return (short)((hi << 8) | (lo & 0xff));
	}

	static int ReadUnsignedShort()
	{
		return ReadShort() & 0xffff;
	}

	static void ReadShorts( short[] Buf, int Pos, int Len )
	{
		while ( Len > 0 )
		{
			int i;
			int Count;

			// One ReadShort refills if needed, then every whole short left in the buffer is copied
			// directly; an odd trailing byte makes the next pass's ReadShort span the refill. Len
			// 0 or less reads nothing.
			Buf[Pos++] = ReadShort();
			Len--;

			Count = (ReadBufLen - ReadBufPos) >> 1;

			if ( Count > Len )
			{
				Count = Len;
			}

			for ( i = 0; i < Count; i++ )
			{
				byte hi = ReadBuf[ReadBufPos++];
				byte lo = ReadBuf[ReadBufPos++];
				Buf[Pos++] = (short)((hi << 8) | (lo & 0xff));
			}

			Len -= Count;
		}
	}

	static int ReadInt()
	{
		byte b0;
		byte b1;
		byte b2;
		byte b3;

		// Big-endian; b0 is left unmasked so its sign becomes the sign of the result.
		if ( ReadBufPos <= ReadBufLen - 4 )
		{
			b0 = ReadBuf[ReadBufPos++];
			b1 = ReadBuf[ReadBufPos++];
			b2 = ReadBuf[ReadBufPos++];
			b3 = ReadBuf[ReadBufPos++];
		}
		else
		{
			b0 = ReadByte();
			b1 = ReadByte();
			b2 = ReadByte();
			b3 = ReadByte();
		}

		return (b0 << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
	}

	static void Read2Coords()
	{
		byte b0;
		byte b1;
		byte b2;
		byte b3;
		byte b4;

		// Five bytes carry two signed 20-bit values: Res1 is the first 20 bits with b0 giving the
		// sign, and Res2 the last 20, where b2 << 28 >> 12 moves b2's low nibble to bits 16..19
		// and sign-extends it. Bytes 00 00 10 00 05 give Res1 = 1, Res2 = 5; five FF bytes give -1
		// and -1.
		if ( ReadBufPos <= ReadBufLen - 5 )
		{
			b0 = ReadBuf[ReadBufPos++];
			b1 = ReadBuf[ReadBufPos++];
			b2 = ReadBuf[ReadBufPos++];
			b3 = ReadBuf[ReadBufPos++];
			b4 = ReadBuf[ReadBufPos++];
		}
		else
		{
			b0 = ReadByte();
			b1 = ReadByte();
			b2 = ReadByte();
			b3 = ReadByte();
			b4 = ReadByte();
		}

		Res1 = (b0 << 12) | ((b1 & 0xff) << 4) | ((b2 & 0xff) >> 4);
		Res2 = (b2 << 28 >> 12) | ((b3 & 0xff) << 8) | (b4 & 0xff);
	}

	static int ReadDisp()
	{
		byte b0;
		byte b1;
		byte b2;

		if ( ReadBufPos <= ReadBufLen - 3 )
		{
			b0 = ReadBuf[ReadBufPos++];
			b1 = ReadBuf[ReadBufPos++];
			b2 = ReadBuf[ReadBufPos++];
		}
		else
		{
			b0 = ReadByte();
			b1 = ReadByte();
			b2 = ReadByte();
		}

		// Unsigned 24-bit big-endian value from 0 to 16777215; every byte is masked so nothing
		// sign-extends.
		return ((b0 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b2 & 0xff);
	}

	static Image LoadImage( String name )
	{
		// Load image
		Image image = null;
		try
		{
			// Any failure to create the image becomes a RuntimeException naming the resource.
			image = Image.createImage(name);
		}
		catch ( Exception e )
		{
			throw new RuntimeException( "Cannot load image '" + name + "'." );
		}

		return image;
	}

	static byte[] load(DataInputStream in) throws IOException
	{
		final int BUF_SIZE = 1024;
		byte[] buffer = new byte[BUF_SIZE];
		// available() only sizes the initial capacity; the loop reads 1024-byte chunks until end
		// of stream, and the stream is left open for the caller.
		ByteArrayOutputStream bos = new
		ByteArrayOutputStream(in.available());
		int read = 0;
		while ((read = in.read(buffer)) != -1)
		{
			bos.write(buffer, 0, read);
		}
		return bos.toByteArray();
	}

	static void FreeImage( Image[] Images, int Index )
	{
		// A null slot is skipped, so a second call on the same slot does nothing.
		if ( Images[Index] != null )
		{
			Main.FreeImage( Images[Index] );
			Images[Index] = null;
		}
	}

	static void PaintGradientRect( int MinX, int MaxX, int MinY, int MaxY, int BottomColor, int TopColor, int NumBands )
	{
		int Band;

		// Splitting with >> 16 and & 255 expects plain 0xRRGGBB colours.
		int BottomR = BottomColor >> 16;
		int BottomG = (BottomColor >> 8) & 255;
		int BottomB = BottomColor & 255;

		int TopR = TopColor >> 16;
		int TopG = (TopColor >> 8) & 255;
		int TopB = TopColor & 255;

		int PrevY = MinY;

		// Bands stack upward from MinY in y-up coordinates, band 0 in BottomColor and the last in
		// TopColor, so NumBands must be at least 2 or dividing by NumBands - 1 throws. With MinY
		// 0, MaxY 100 and 3 bands the edges fall at 33, 66 and 100 and the colour weights are 0,
		// 1/2 and 1.
		for ( Band = 0; Band < NumBands; Band++ )
		{
			int CurY = MinY + (MaxY - MinY) * (Band + 1) / NumBands;

			int CurR = BottomR + (TopR - BottomR) * Band / (NumBands - 1);
			int CurG = BottomG + (TopG - BottomG) * Band / (NumBands - 1);
			int CurB = BottomB + (TopB - BottomB) * Band / (NumBands - 1);

			Graphics2D.setColor( CurR, CurG, CurB );
			// The band's top screen row is Graphics2DHeight - CurY and its height reaches down to
			// the previous edge.
			Graphics2D.fillRect( MinX, Graphics2DHeight - CurY, MaxX - MinX, CurY - PrevY );

			PrevY = CurY;
		}
	}

	/**
	 * Fills in the current colour every part of the Graphics2DWidth by Graphics2DHeight area
	 * outside the given y-up rectangle, as a strip below, a strip above and two side pieces; each
	 * piece is skipped when its size would be zero or less.
	 */
	static void PaintRectOutside( int MinX, int MaxX, int MinY, int MaxY )
	{
		// Below the area
		if ( MinY > 0 )
		{
			Graphics2D.fillRect( 0, Graphics2DHeight - MinY, Graphics2DWidth, MinY );
		}

		// Left and right of the area
		if ( MinY < MaxY )
		{
			if ( MinX > 0 )
			{
				Graphics2D.fillRect( 0, Graphics2DHeight - MaxY, MinX, MaxY - MinY );
			}

			if ( MaxX < Graphics2DWidth )
			{
				Graphics2D.fillRect( MaxX, Graphics2DHeight - MaxY, Graphics2DWidth - MaxX, MaxY - MinY );
			}
		}

		// Above the area
		if ( MaxY < Graphics2DHeight )
		{
			Graphics2D.fillRect( 0, 0, Graphics2DWidth, Graphics2DHeight - MaxY );
		}
	}

	static int FindChar( String s, char Char )
	{
		int Len = s.length();

		for ( int i = 0; i < Len; i++ )
		{
			if ( s.charAt( i ) == Char )
			{
				return i;
			}
		}

		return -1;
	}

	static void replaceChar(int pos, char newChar)
	{
		// Pads TextBuf with spaces up to pos, then overwrites the character at pos, or appends it
		// when pos equals the length; "ab" with pos 4 and 'x' becomes "ab  x". A negative pos
		// leaves TextBuf unchanged.
		while (TextBuf.length() < pos) {
			TextBuf += " ";
		}
		String digit = String.valueOf(newChar);
		String substring_1;
		String substring_2 = "";
		substring_1 = "";
		if (pos == 0) {
			if (pos < TextBuf.length() - 1)
			{
				substring_1 = TextBuf.substring(pos + 1);
			}


			TextBuf = digit + substring_1;
		} else if(pos >= 1){
			substring_1 = TextBuf.substring(0, pos);

			if (pos < TextBuf.length() - 1)
			{
				substring_2 = TextBuf.substring(pos + 1);
			}

			TextBuf = substring_1 + digit + substring_2;
		}


	}

	static int Clamp( int n, int Min, int Max )
	{
		// Min is tested first, so if Min > Max an n below Min still returns Min.
		if ( n < Min )
		{
			return Min;
		}

		if ( n > Max )
		{
			return Max;
		}

		return n;
	}

	static int FixedFromInt( int n )
	{
		return n << FixedFracBits;
	}

	/**
	 * Arithmetic shift, so this floors toward negative infinity: -1 (the smallest negative
	 * fraction) gives -1, not 0.
	 */
	static int FloorFixed( int x )
	{
		return x >> FixedFracBits;
	}

	static int MulFixed( int x, int y )
	{
		// The product is formed in a long and fHalf added before the shift to round: 1.5 (24576)
		// times 0.5 (8192) gives 12288, which is 0.75.
		return (int)((((long)x) * y + fHalf) >> FixedFracBits);
	}

	static boolean RectsOverlap( int AMinX, int AMaxX, int AMinY, int AMaxY, int BMinX, int BMaxX, int BMinY, int BMaxY )
	{
		// Edges are half-open, so rectangles that only touch, such as AMaxX 10 and BMinX 10, do
		// not overlap.
		if ( AMaxX <= BMinX )
		{
			return false;
		}

		if ( BMaxX <= AMinX )
		{
			return false;
		}

		if ( AMaxY <= BMinY )
		{
			return false;
		}

		if ( BMaxY <= AMinY )
		{
			return false;
		}

		return true;
	}

	static int RoundFixed( int x )
	{
		// Halves round upward: 1.5 (24576) gives 2 and -1.5 (-24576) gives -1.
		return (x + fHalf) >> FixedFracBits;
	}

	static
	{
		// Entries follow TransformType order, the four rotations first and then their mirrored
		// forms.
		byte[] TransformMat11T = {
			1, 0,
			-1, 0,

			-1, 0,
			1, 0
		};
		byte[] TransformMat12T = {
			0, -1,
			0, 1,

			0, -1,
			0, 1
		};
		byte[] TransformMat21T = {
			0, 1,
			0, -1,

			0, -1,
			0, 1
		};
		byte[] TransformMat22T = {
			1, 0,
			-1, 0,

			1, 0,
			-1, 0
		};

		TransformMat11 = TransformMat11T;
		TransformMat12 = TransformMat12T;
		TransformMat21 = TransformMat21T;
		TransformMat22 = TransformMat22T;

		// A 1x1 image from the single zero pixel in Pixel; with processAlpha false it is opaque
		// black.
		ImageNotCreatedYet = Image.createRGBImage( Pixel, 1, 1, false );
	}
}
