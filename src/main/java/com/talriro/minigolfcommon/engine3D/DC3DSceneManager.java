/*
 * Keeps a fixed pool of scene nodes that init preallocates, addNode hands out in order and
 * clearGraph recycles all at once, and draws them through OpenGL ES. renderGraph loads the
 * camera's projection and view matrices, optionally orders live nodes by squared distance from the
 * camera, then draws nodes of one drawing order in repeated passes. Each pass draws only nodes
 * sharing the texture, color and effect state of the first unrendered node. Nodes are skipped once
 * flagged rendered, and only prepareForRender clears those flags here, so it must run before each
 * frame's renderGraph.
 */
package com.talriro.minigolfcommon.engine3D;

import android.opengl.GLU;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.game.GLRenderer;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DC3DSceneManager {

    /**
     * Static, so shared by every manager; renderGraph sets it back to zero at the start of each
     * call.
     */
    public static int mTriangleCount;
    public static Object SceneGraphLock = new Object();

    private DC3DCamera mCamera = new DC3DCamera();
    private boolean mZSortingOn = false;

    private static final boolean CHECK_BOUNDS = false;
    /**
     * Only the first mNextFreeNode entries are live; the rest are reset spares waiting for
     * addNode.
     */
    private DC3DSceneNode[] mNodes;
    private int mNextFreeNode;
    private int mMaxNodes;

    /**
     * One 16-float buffer reused by applyCamera and applyProjection, so loading a matrix allocates
     * nothing per frame.
     */
    FloatBuffer trnBuffer = BufferUtils.newFloatBuffer(16);

    /**
     * Must run before any other method, since mNodes stays null until here.
     */
    public void init(int maxNodes) {
        mNodes = new DC3DSceneNode[maxNodes];
        for (int i = 0; i < maxNodes; i++) {
            mNodes[i] = new DC3DSceneNode();
        }
        mMaxNodes = maxNodes;
        clearGraph();
    }

    private void dumpZDist() {

        System.out.println("Cam2 " + getCamera().getCameraPosX()
                + "  " + getCamera().getCameraPosY() + "  "
                + getCamera().getCameraPosZ());
        for (int i = 0; i < mNextFreeNode; i++) {
            float dist = getZDistanceFromCamera(mNodes[i]);
            System.out.println("Dist " + i + "  " + dist);
        }
    }

    /**
     * There is no bounds check, so at most maxNodes calls may be made between clearGraph calls;
     * one more indexes past the array.
     */
    public DC3DSceneNode addNode() {

        DC3DSceneNode n = mNodes[mNextFreeNode];
        mNextFreeNode++;
        n.reset();
        return n;
    }

    public boolean removeNode(DC3DSceneNode node) {
        System.out.println("TODO: removeNode");
        return false;
    }

    /**
     * Resets every pooled node, not only the live ones, and rewinds the allocation cursor to zero.
     */
    public void clearGraph() {
        mNextFreeNode = 0;

        for (int i = 0; i < mNodes.length; i++) {
            if (mNodes[i] != null)
                mNodes[i].reset();
        }
    }

    public int getNumberOfSceneNodes() {
        return mNextFreeNode;
    }

    /**
     * The index is not checked against getNumberOfSceneNodes, so entries at or past that count are
     * spare pooled nodes.
     */
    public DC3DSceneNode getSceneNode(int index) {
        // must test for existence
        return mNodes[index];
    }

    public void prepareForRender() {
        for (int i = 0; i < mNextFreeNode; i++) {
            mNodes[i].mRendered = false;
        }
    }

    /**
     * Replaces the modelview matrix with the camera transform. Casting to Buffer for clear and
     * flip binds the calls to Buffer's own methods; flip leaves position 0 and limit 16 so
     * glLoadMatrixf reads the whole matrix.
     */
    public void applyCamera(GL10 gl) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        float[] m = getCamera().getCameraTransform();
        ((Buffer) trnBuffer).clear();
        trnBuffer.put(m);
        ((Buffer) trnBuffer).flip();
        gl.glLoadMatrixf(trnBuffer);
    }

    public void applyProjection(GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        float[] m = getCamera().getProjectionTransform();
        ((Buffer) trnBuffer).clear();
        trnBuffer.put(m);
        ((Buffer) trnBuffer).flip();
        gl.glLoadMatrixf(trnBuffer);
        // Leaves GL in modelview mode so the following applyCamera and node draws act on the
        // modelview matrix.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Does a 4d camera combined with frustum transform on the point set in.
     * Transformed point is put in the same array.
     * 
     * @param point
     */
    public void projectPoints2D(float[] point, int s) {

        // get the camera matrix
        float[] cam = getCamera().getCameraTransform();

        // transform the point to camera coordinates

        float x = point[0];
        float y = point[1];
        float z = point[2];
        float w = point[3];

        // Column-major multiply: cam[12..14] hold the translation and are scaled by w, so a point
        // needs w = 1 to be moved by it.
        point[0] = x * cam[0] + y *  cam[4] + z * cam[8] + w * cam[12];
        point[1] = x * cam[1] + y *  cam[5] + z * cam[9] + w * cam[13];
        point[2] = x * cam[2] + y *  cam[6] + z * cam[10] + w * cam[14];
        point[3] = x * cam[3] + y *  cam[7] + z * cam[11] + w * cam[15];



        // get the projection matrix
        float[] pro = getCamera().getProjectionTransform();

        // transform the point to projected coordinates

        x = point[0];
        y = point[1];
        z = point[2];
        w = point[3];

        point[0] = x * pro[0] + y *  pro[4] + z * pro[8] + w * pro[12];
        point[1] = x * pro[1] + y *  pro[5] + z * pro[9] + w * pro[13];
        point[2] = x * pro[2] + y *  pro[6] + z * pro[10] + w * pro[14];
        point[3] = x * pro[3] + y *  pro[7] + z * pro[11] + w * pro[15];


        // This maps to a 480x320 screen with y pointing down. For example, x/w = 0 gives 240, and
        // y/w = 1 gives 0.
        point[0] = 0.5f * 480 * point[0] / point[3] + 0.5f * 480;
        point[1] = -0.5f * 320 * point[1] / point[3] + 0.5f * 320;
        
    }

    /**
     * Sets an orthographic projection in pixels from GLRenderer's size with the origin at bottom
     * left and y up, and resets texture and modelview matrices.
     */
    public static void enter2DMode(GL10 gl) {

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, 0, GLRenderer._width, 0, GLRenderer._height);

        gl.glViewport(0, 0, GLRenderer._width, GLRenderer._height);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void clearDepthBuffer(GL10 gl) {
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * @param onOff
     *            true enables the depth test, false disables it
     */
    public void disableDepthBuffer(GL10 gl, boolean onOff) {
        if (onOff) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        } else {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }
    }

    private float getZDistanceFromCamera(DC3DSceneNode n) {

        float[] m = n.getTransform().getMatrix();

        // Scaling before squaring keeps values small; an offset of 300, 400, 0 becomes 3, 4, 0 and
        // returns 25. Squared values keep the same order as true distances without a square root.
        float scale = 0.01f;
        float dx = scale * (getCamera().getCameraPosX() - m[12]);
        float dy = scale * (getCamera().getCameraPosY() - m[13]);
        float dz = scale * (getCamera().getCameraPosZ() - m[14]);
        return dx * dx + dy * dy + dz * dz; // actually the squared distance
    }

    /**
     * Sorts a[p..r] inclusive by distance, with nodes farther than the middle pivot moved toward
     * the left.
     */
    private void quicksortNodeByZDistance(DC3DSceneNode[] a, int p, int r) {

        if (p < r) {

            int i = p;
            int j = r;
            float q = getZDistanceFromCamera(a[(p + r) / 2]);

            while (i < j) {
                for (; i < j && getZDistanceFromCamera(a[i]) > q; i++) {
                }
                for (; i < j && getZDistanceFromCamera(a[j]) <= q; j--) {
                }
                if (i < j) {
                    DC3DSceneNode temp;
                    temp = a[i];
                    a[i] = a[j];
                    a[j] = temp;
                }
            }
            if (i < j) {
                j = i;
            }
            quicksortNodeByZDistance(a, p, j);
            // When the left part ends at p, the right range starts one later so the recursion
            // always works on a shorter range.
            if (j == p) {
                j++;
            }
            quicksortNodeByZDistance(a, j, r);
        }
    }

    public void renderGraph(GL10 gl) {
        renderGraph(gl, 0);
    }

    /**
     * Only nodes whose drawing order equals drawingOrder are drawn; the others keep their rendered
     * flag untouched.
     */
    public void renderGraph(GL10 gl, int drawingOrder) {

        mTriangleCount = 0;

        applyProjection(gl);
        applyCamera(gl);
        // Sorting happens before drawing, so nodes inside each state pass come out in the sorted
        // order.
        if (mZSortingOn)
            quicksortNodeByZDistance(mNodes, 0, mNextFreeNode - 1);

        boolean render = true;

        // Another pass runs whenever the last one skipped a node because its state differed.
        while (render) {
            boolean currentTexture = false;
            boolean currentColor = false;
            int currentTextureId = -1;
            int currentEffect = 0;
            boolean firstId = true;
            render = false;

            for (int i = 0; i < mNextFreeNode; i++) {

                DC3DSceneNode sn = mNodes[i];

                if (sn.getDrawingOrder() != drawingOrder)
                    continue;

                // Only handle nodes not rendered yet
                if (sn.mRendered == false) {

                    // Cull nodes outside the view frustum
                    if (sn.getBoundingSphere().mRadius > 0.0f) {

                        if (!getCamera().BoundingSphereInFrustum(sn.getBoundingSphere())) {
                            sn.mRendered = true;
                            continue;
                        }
                    }

                    boolean useTexture;
                    int textureId;

                    DC3DTexture t = sn.getMesh().mTexture;

                    // The first unrendered node in a pass fixes the state every other node in that
                    // pass must match.
                    if (firstId ) {
                        currentTexture = useTexture = (t != null);
                        currentColor = sn.renderWithColor();
                        currentTextureId = useTexture ? t.getTextureId() : -1;
                        currentEffect = sn.getEffect();
                        firstId = false;
                    }
                    useTexture = (t != null);
                    textureId = useTexture ? t.getTextureId() : -1;
                    int effectId = sn.getEffect();
                    // For nodes A with texture 5, B with texture 7 and C with texture 5 and equal
                    // other state, pass one draws A and C, pass two draws B, and pass three draws
                    // nothing and stops the loop.
                    if ( (useTexture == currentTexture &&
                            sn.renderWithColor() == currentColor &&
                            textureId == currentTextureId &&
                             effectId == currentEffect)) {
                        sn.render(gl, currentColor,
                                currentTexture, currentTextureId,currentEffect);
                        sn.mRendered = true;

                    } else {
                        render = true;
                    }
                }
            }

        }
    }

    /**
     * Takes effect at the next renderGraph call.
     */
    public void doZSorting(boolean onOff) {
        mZSortingOn = onOff;
    }

    /**
     * The orthographic ranges put y + h at the bottom and y at the top, giving y pointing down.
     * The viewport converts a top-left origin to GL's bottom-left: with height 320, y 20 and h 100
     * it starts at 200.
     */
    public static void switchViewPort(GL10 gl, float x, float y, float w, float h) {

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(x,x + w, y + h,y, -1.0f, 1.0f);
        gl.glViewport((int)x,GLRenderer._height- (int)h- (int)y, (int)w, (int)h);

    }

    public DC3DCamera getCamera() {
        return mCamera;
    }

}
