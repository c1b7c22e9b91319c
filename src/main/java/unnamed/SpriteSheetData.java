/*
 * Parses a binary sprite file into plain short arrays: an optional table of collision boxes, one
 * array per frame and one per animation. Each frame and animation array begins with a small header
 * that records its own length and counts. The stream from Collision.openStream is read strictly in
 * order: identifier, version, flag byte, boxes, frames, then animations. Any exception, including
 * a failed header check, is caught and printed. Fields not reached by then keep their defaults of
 * null arrays and zero counts, so callers can get a partly filled object.
 */
package unnamed;

import java.io.DataInputStream;

/**
 *
 * 精灵图片序列数据
 *
 */
public final class SpriteSheetData {

    public SpriteSheetData(String filename) {
        DataInputStream is = null;
        try {
            is = Collision.openStream(filename);

            // sprite_flag
            { // read and check sprite flag
                // The first int must equal SPRITE_FLAG, or parsing stops.
                int flag = is.readInt();
                if (flag != SPRITE_FLAG) {
                    throw new Exception("invalid SpriteX format\n");
                }
            }

            // sprite_version
            { // read and check sprite version
                byte ver = is.readByte();
                if (ver != SPRITE_VERSION) {
                    throw new Exception("version no matching\n");
                }
            }

            // sprite_endian
            { // read and check sprite endian
                // Bit 0 of this byte must be set. Bit 1 marks a compressed file.
                byte ed = is.readByte();
                if ((ed & 0x01) != 0x01) {
                    throw new Exception("byte sequence error\n");
                }
                if ((ed & 0x02) != 0x0) {
                    compressed = true;
                }
            }

            // at the beginning of sprite data
            // is the collision box data
            // compressed sprite data doesn't contains collision box data
            boxCount = (short) is.readInt();
            // Compressed files still store the box count, but no box entries, so boxes stays null
            // for them.
            if (!compressed) {
                boxes = new short[boxCount][4];
                for (int i = 0; i < boxCount; ++i) {
                    boxes[i][0] = is.readShort();
                    boxes[i][1] = is.readShort();
                    boxes[i][2] = is.readShort();
                    boxes[i][3] = is.readShort();
                }
            }

            // read in Frame data
            frameCount = (short) is.readInt();
            frames = new short[frameCount][];
            for (int i = 0; i < frameCount; ++i) {
                int frame_bbox_cnt = is.readInt();
                int frame_anchor_cnt = is.readInt();
                int frame_unknow_cnt = is.readInt();
                // The frame length is 8 header shorts, plus 4 per box, plus 4 per anchor, plus 2
                // per remaining entry. For example, 2 boxes, 1 anchor and 3 other entries give 8 +
                // 8 + 4 + 6 = 26.
                int frame_size = 8 + (frame_bbox_cnt << 2) + (frame_anchor_cnt << 2) + (frame_unknow_cnt << 1);

                frames[i] = new short[frame_size];
                // frame header
                frames[i][0] = (short) frame_size;
                frames[i][1] = (short) frame_bbox_cnt;
                frames[i][2] = (short) frame_anchor_cnt;
                frames[i][3] = (short) frame_unknow_cnt;
                frames[i][4] = is.readShort();
                frames[i][5] = is.readShort();
                frames[i][6] = is.readShort();
                frames[i][7] = is.readShort();

                int index = 8;

                // Collision Box list
                for (int j = 0; j < frame_bbox_cnt; ++j) {
                    frames[i][index + 0] = is.readShort();
                    frames[i][index + 1] = is.readShort();
                    frames[i][index + 2] = is.readShort();
                    frames[i][index + 3] = is.readShort();

                    index += 4;
                }

                // anchor bockBox list
                for (int j = 0; j < frame_anchor_cnt; ++j) {
                    frames[i][index + 0] = is.readShort();
                    frames[i][index + 1] = is.readShort();
                    frames[i][index + 2] = is.readShort();
                    frames[i][index + 3] = is.readShort();

                    index += 4;
                }

                for (int j = 0; j < frame_unknow_cnt; ++j) {
                    frames[i][index + 0] = is.readShort();
                    frames[i][index + 1] = is.readShort();

                    index += 2;
                }
            }

            // read in animation data
            animationCount = (short) is.readInt();
            animations = new short[animationCount][];
            for (int i = 0; i < animationCount; ++i) {
                int entryCount = is.readInt();
                int size;
                byte repeat = is.readByte();
                // With repeat equal to 1, each entry holds two shorts. For example, 5 entries give
                // 4 + 10 = 14 slots, while any other repeat value gives 4 + 5 = 9.
                if (repeat == 1) {
                    // two values per entry
                    size = 4 + (entryCount << 1);
                } else {
                    size = 4 + entryCount;
                }
                animations[i] = new short[size];
                animations[i][0] = (short) size; // animation length
                animations[i][1] = (short) entryCount; // entry count
                animations[i][2] = repeat;
                // The fourth header slot is read as an int and narrowed to short.
                animations[i][3] = (short) is.readInt();

                int index = 4;

                // animation data
                if (repeat == 1) {
                    for (int j = 0; j < entryCount; ++j) {
                        animations[i][index] = is.readShort();
                        animations[i][index + 1] = is.readShort();
                        index += 2;
                    }
                } else {
                    for (int j = 0; j < entryCount; ++j) {
                        animations[i][index] = is.readShort();
                        ++index;
                    }
                }
            }

            // loading complete
        } catch (Exception e) {
            // Only the file name is printed, and the exception itself is dropped.
            System.out.println("AnimationData.AnimationData() " + " " + filename);
        } finally {
            // The stream is closed whether parsing succeeded or not, and a failure while closing
            // is ignored.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }
    // sprite_flag // *.sprite file identifier
    private final static int SPRITE_FLAG = 0x53505258;
    // sprite_version (tool file version flag)
    private final static int SPRITE_VERSION = 0x22;

    /**
     *
     * 碰撞框序列
     *
     */
    public short[][] boxes;
    /**
     *
     * 精灵帧序列
     *
     */
    public short[][] frames;
    /**
     *
     * 精灵动画序列
     *
     */
    public short[][] animations;
    /**
     *
     * 是否为压缩格式（不含碰撞框数据）
     *
     */
    public boolean compressed;
    private short frameCount;
    private short boxCount;

    /**
     *
     * 动画个数
     *
     */
    public short animationCount;
}
