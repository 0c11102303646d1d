/**
 * A 2D renderer with model painting turned off: Init does nothing, and BeginPaint, EndPaint and
 * PaintModel throw if they are ever called.
 */
class Render {
  static final boolean CanPaintModels= false;
  static final String Name= "2D";
  static void Init(){
    // empty
  }

  static void BeginPaint(){
    throw new RuntimeException("must not be called");
  }

  static void EndPaint(){
    throw new RuntimeException("must not be called");
  }

  static void PaintModel(
    final int ModelIndex,
    final int TransformType,
    final int TransformX,
    final int TransformY){
    throw new RuntimeException("must not be called");
  }

}
