/*
 * Generates the game's resource files, with blank placeholder content. cells() fills the static
 * layers map through box, text, button, sprite and cell. main then turns layers 0 to 17 into
 * tables and packs them, the sprites, the font, the maps, the sounds and the boot sprites into
 * length-prefixed archives. It also writes a one-colour logo PNG under the name found in
 * GameLoop's source, then the text file. cells must run before layerTable, because layers is empty
 * until then.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the game's data into src/main/resources: the archives /0 to /7 and the logo PNG.
 * Run from the project root: java tools/MakeData.java
 *
 * An archive is an int count, then each entry as an int length and its bytes (big-endian).
 * /0 texts (UTF-8 lines "ref<TAB>text", ref = pack * 1024 + index, '|' a line break)
 * /1 sprites by id; /2 font (0 sprite, 1 empty, 2 char map as shorts); /3 the 18 cell tables;
 * /4 level maps, 4 entries a map (tile data, meta, palette, tile sprite); /5 23 silent WAVs;
 * /7 boot sprites. Every picture is a blank placeholder: a frame of one colour.
 */
public class MakeData {
    static final File OUT = new File("src/main/resources");
    /**
     * Opaque ARGB colours, high byte FF; BUTTON is the normal state of every button frame.
     */
    static final int BUTTON = 0xFF3050C0, GREY = 0xFF909090;

    // ===== Cell tables: each cell is 18 shorts =====
    static final Map<Integer, TreeMap<Integer, short[]>> layers = new TreeMap<>();

    /** A box cell: x, y, w, h, style (0 none, 1 panel, 2 button, 6 disabled), text ref, align, valign. */
    static void box(int layer, int id, int x, int y, int w, int h, int style, int text, int align, int valign) {
        // The box layout is: [0] kind 0, [2..3] position, [4] 13, [5..6] size, [7] style, [9]
        // align, [10] valign and [11] text ref; cell leaves [12..17] at 0.
        cell(layer, id, new int[] {0, 0, x, y, 13, w, h, style, 0, align, valign, text});
    }

    static void text(int layer, int id, int x, int y, int w, int h, int text) {
        // A text cell is a box with no style (0) that centres its text both ways.
        box(layer, id, x, y, w, h, 0, text, 1, 1);
    }

    static void button(int layer, int id, int x, int y, int w, int h, int text) {
        // A button is the same box with style 2.
        box(layer, id, x, y, w, h, 2, text, 1, 1);
    }

    /** A sprite cell: sprite, animation (-1 for a plain frame) and frame. */
    static void sprite(int layer, int id, int x, int y, int spr, int anim, int frame) {
        // A sprite cell has kind 1, keeps sprite, animation and frame in [5..7], and puts -1 in
        // [9], where a box keeps its align.
        cell(layer, id, new int[] {1, 0, x, y, 13, spr, anim, frame, 0, -1, 0, 0});
    }

    static void cell(int layer, int id, int[] v) {
        // Shorts past v.length stay 0, and each value keeps its low 16 bits. Writing an id twice
        // keeps the later cell.
        short[] c = new short[18];
        for (int i = 0; i < v.length; i++) {
            c[i] = (short) v[i];
        }
        layers.computeIfAbsent(layer, k -> new TreeMap<>()).put(id, c);
    }

    static byte[] layerTable(int layer) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        TreeMap<Integer, short[]> cells = layers.getOrDefault(layer, new TreeMap<>());
        // Ids 0 to the last are written with no gaps, so a cell's place in the table is its id. A
        // missing id becomes a filler at (-1000, -1000) with text -1. Each cell is 36 bytes, so
        // layer 4, which ends at 130, gives 131 × 36 = 4716 bytes; an empty layer gives none.
        int last = cells.isEmpty() ? -1 : cells.lastKey();
        for (int id = 0; id <= last; id++) {
            short[] c = cells.get(id);
            if (c == null) {
                c = new short[18];
                c[2] = -1000;
                c[3] = -1000;
                c[4] = 13;
                c[11] = -1;
            }
            for (short s : c) {
                out.writeShort(s);
            }
        }
        return b.toByteArray();
    }

    static void cells() {
        // Layer 1: the blinking mark of the HUD.
        sprite(1, 6, 220, 8, 3, -1, 2);
        // Layer 4: the main menu. Items in rows of 44 px from y 100; labels lie on their buttons.
        box(4, 0, 0, 0, 240, 400, 1, -1, 0, 0);
        box(4, 1, 16, 100, 208, 80, 0, -1, 0, 0);
        sprite(4, 10, 120, 226, 52, 1, 0);
        text(4, 11, 16, 360, 208, 24, 211);
        sprite(4, 12, 196, 198, 52, 1, 0);
        // Item k is at y 100 + 44k, so the seventh item (cell 8, Exit) sits at y 364.
        int[] items = {2, 3, 4, 5, 15, 6, 8};
        int[] itemText = {-1, -1, -1, 205, 215, -1, 208};
        for (int k = 0; k < items.length; k++) {
            button(4, items[k], 35, 100 + 44 * k, 170, 36, itemText[k]);
        }
        // Each pair is a label id and its row, with text ref 200 + id. Cells 17 and 18 share row 1
        // and cells 19 and 20 share row 2, so one of each pair can be shown in that place.
        int[][] labels = {{16, 0}, {17, 1}, {18, 1}, {19, 2}, {20, 2}, {22, 5}};
        for (int[] l : labels) {
            text(4, l[0], 35, 100 + 44 * l[1], 170, 36, 200 + l[0]);
        }
        text(4, 21, 150, 170, 50, 10, 221);
        box(4, 26, 20, 60, 200, 180, 1, 226, 1, 0);
        sprite(4, 36, 120, 240, 52, 1, 0);
        box(4, 47, 5, 200, 60, 28, 0, -1, 0, 0);
        sprite(4, 79, 120, 250, 52, 1, 0);
        button(4, 80, 35, 100, 130, 36, -1);
        button(4, 81, 170, 100, 35, 36, -1);
        button(4, 82, 35, 144, 170, 36, -1);
        button(4, 83, 35, 188, 170, 36, -1);
        button(4, 84, 35, 232, 170, 36, -1);
        button(4, 85, 35, 320, 170, 36, 285);
        text(4, 86, 35, 100, 130, 36, -1);
        text(4, 88, 35, 144, 170, 36, 288);
        text(4, 89, 35, 188, 170, 36, 289);
        text(4, 90, 35, 232, 170, 36, 290);
        box(4, 93, 20, 120, 200, 170, 1, -1, 0, 0);
        button(4, 94, 30, 240, 85, 36, 294);
        button(4, 95, 125, 240, 85, 36, 295);
        box(4, 96, 30, 130, 180, 100, 0, -1, 1, 1);
        box(4, 97, 20, 120, 200, 170, 1, -1, 0, 0);
        text(4, 98, 30, 140, 180, 60, 298);
        text(4, 99, 30, 240, 180, 30, 211);
        text(4, 100, 30, 130, 180, 100, 300);
        sprite(4, 101, 120, 380, 29, 0, 0);
        text(4, 102, 0, 20, 80, 30, 302);
        text(4, 103, 80, 20, 80, 30, 303);
        text(4, 104, 160, 20, 80, 30, 304);
        button(4, 106, 80, 330, 80, 36, 306);
        box(4, 107, 20, 70, 200, 180, 0, -1, 1, 0);
        sprite(4, 109, 120, 290, 29, -1, 1);
        int[] quick = {118, 115, 114};
        // The three boxes lie at y 35, 77 and 119, in the order 118, 115, 114.
        for (int k = 0; k < 3; k++) {
            box(4, quick[k], 8, 35 + 42 * k, 150, 32, 0, -1, 0, 0);
        }
        button(4, 117, 10, 340, 80, 30, 317);
        box(4, 119, 0, 56, 240, 30, 1, 319, 1, 1);
        sprite(4, 120, 120, 392, 29, -1, 0);
        for (int i = 121; i <= 130; i++) {
            // Ten marks, 24 px apart from x 4, with the last at x 220.
            sprite(4, i, 4 + (i - 121) * 24, 4, 29, -1, 2);
        }
        // Layer 5: stage select. Five slots, the back button, lives, locks; row 68 the star needed by each stage.
        box(5, 0, 0, 20, 240, 30, 1, 500, 1, 1);
        for (int i = 0; i < 5; i++) {
            // The slot for stage i and its label share y 70 + 56i. The labels use refs 1026, 1027,
            // 1028, 1030 and 1032, so ref 1029 and ref 1031 are skipped.
            sprite(5, 1 + i, 30, 70 + 56 * i, 34, -1, 10);
            sprite(5, 7 + i, 10 + 14 * i, 380, 3, -1, 2);
            text(5, 12 + i, 30, 70 + 56 * i, 180, 46, 1026 + new int[] {0, 1, 2, 4, 6}[i]);
        }
        for (int i = 1; i < 5; i++) {
            // Locks exist for stages 2 to 5 only (ids 52 to 55); the first stage has none.
            sprite(5, 51 + i, 190, 85 + 56 * i, 52, -1, 3);
        }
        button(5, 6, 10, 350, 80, 30, 506);
        // The needed counts 0, 3, 6, 9 and 12 sit in every second short from [5], for stages 1 to
        // 5.
        cell(5, 68, new int[] {0, 0, -1000, -1000, 13, 0, 0, 3, 0, 6, 0, 9, 0, 12});
        // Layer 6: the map's pointer area; from cell 10, six units a stage on its 480 x 800 map (kind [12], size [13]).
        box(6, 6, 0, 0, 0, 0, 0, -1, 0, 0);
        for (int s = 0; s < 5; s++) {
            for (int k = 0; k < 6; k++) {
                // For stage s and unit k, x = 60 + 150(k mod 3) + 10s and y = 100 + 300(k / 3) +
                // 40s + 50(k mod 3). For example, s 1 and k 4 gives (220, 490).
                sprite(6, 10 + 6 * s + k, 60 + (k % 3) * 150 + 10 * s, 100 + (k / 3) * 300 + 40 * s + 50 * (k % 3), 36, 3, 0);
                // layers.get(6) is not null here, since the sprite call just above made the entry.
                layers.get(6).get(10 + 6 * s + k)[12] = (short) (k % 2);
                layers.get(6).get(10 + 6 * s + k)[13] = (short) (k == 0 ? 100 : 0);
            }
        }
        // Layer 7: the pause menu. Commands in rows of 42 px from y 60, labels on their buttons.
        int[][] commands = {{0, 11}, {1, 12}, {6, 17}, {2, 13}, {3, 14}, {4, -1}, {5, -1}};
        for (int k = 0; k < commands.length; k++) {
            int y = 60 + 42 * k;
            button(7, commands[k][0], 30, y, 180, 34, commands[k][1] < 0 ? 700 + commands[k][0] : -1);
            if (commands[k][1] >= 0) {
                text(7, commands[k][1], 30, y, 180, 34, 700 + commands[k][1]);
            }
        }
        // Button 8 and label 19 take the same place as row 2 (y 144).
        button(7, 8, 30, 144, 180, 34, -1);
        text(7, 19, 30, 144, 180, 34, 719);
        box(7, 20, 20, 100, 200, 200, 1, -1, 0, 0);
        button(7, 21, 40, 150, 160, 36, -1);
        button(7, 23, 40, 240, 160, 36, 723);
        text(7, 24, 40, 110, 160, 30, 724);
        // Cell 25 covers row 4 (y 228) with no fixed text.
        text(7, 25, 30, 60 + 42 * 4, 180, 34, -1);
        cell(7, 27, new int[] {0, 0, 30, 130, 13, 180, 90, 0, 0, 1, 1, -1, 0, 1});
        box(7, 28, 20, 120, 200, 170, 1, -1, 0, 0);
        button(7, 29, 30, 240, 85, 36, 729);
        button(7, 30, 125, 240, 85, 36, 730);
        text(7, 32, 30, 130, 180, 90, 732);
        // Layer 8: level select. Rows 0 to 4 hold each stage's level actions: value 5 + 2r, type 6 + 2r.
        for (int s = 0; s < 5; s++) {
            // Each of the five stages gets the same actions, read as value at 5 + 2r and type at 6
            // + 2r. Row 0 is value 11 with type 1, and row 4 is value 1 with type 3.
            cell(8, s, new int[] {0, 0, -1000, -1000, 13, 11, 1, 12, 1, 13, 1, 1, 2, 1, 3});
        }
        button(8, 6, 10, 350, 80, 30, 806);
        button(8, 7, 150, 350, 80, 30, 807);
        button(8, 8, 80, 300, 80, 36, 808);
        sprite(8, 10, 120, 250, 60, 0, 0);
        button(8, 11, 30, 300, 85, 36, 811);
        button(8, 12, 125, 300, 85, 36, 812);
        box(8, 13, 0, 20, 90, 30, 0, -1, 0, 1);
        box(8, 14, 0, 50, 90, 4, 0, -1, 0, 0);
        box(8, 15, 0, 16, 90, 4, 0, -1, 0, 0);
        text(8, 16, 0, 0, 240, 16, 816);
        for (int s = 0; s < 5; s++) {
            // The header marks of the five stages use frames 10 to 14 of the icon sprite.
            sprite(8, 17 + s, 200, 22, 3, -1, 10 + s);
        }
        for (int i = 0; i < 5; i++) {
            int y = 62 + 56 * i;
            // Row i sits at y 62 + 56i. Star k of row i exists twice at one spot, won (id 32 + 6i
            // + k, frame 6) and to win (id 35 + 6i + k, frame 7), so one of them can be shown.
            sprite(8, 22 + 2 * i, 20, y, 34, -1, 8);
            sprite(8, 23 + 2 * i, 28, y + 9, 3, -1, 0);
            for (int k = 0; k < 3; k++) {
                sprite(8, 32 + 6 * i + k, 140 + 22 * k, y + 15, 3, -1, 6);
                sprite(8, 35 + 6 * i + k, 140 + 22 * k, y + 15, 3, -1, 7);
            }
            sprite(8, 62 + i, 170, y + 13, 52, -1, 3);
        }
        for (int k = 0; k < 3; k++) {
            // Badges exist for the first three rows only, ids 70 to 72.
            sprite(8, 70 + k, 212, 62 + 56 * k + 15, 3, -1, 8);
        }
        // Layer 9: results, and during play the bottom bar that touches pass through.
        box(9, 0, 20, 100, 200, 200, 1, 900, 1, 0);
        text(9, 1, 30, 200, 90, 20, 901);
        text(9, 2, 30, 230, 90, 20, 902);
        sprite(9, 3, 108, 130, 3, -1, 42);
        text(9, 4, 120, 230, 90, 20, -1);
        text(9, 5, 120, 200, 90, 20, -1);
        text(9, 6, 30, 262, 180, 30, -1);
        // Layer 13: the HUD; layer 16: the level's target and time.
        sprite(13, 67, 4, 374, 3, -1, 1);
        text(13, 68, 30, 370, 180, 30, -1);
        // Cell 69 starts with the mode values of cell 70: target [12] of 5 and [14] of 60 seconds.
        cell(16, 69, new int[] {0, 0, -1000, -1000, 13, 0, 0, 0, 0, 0, 0, -1, 5, 0, 60});
        // The rules a level copies into cell 69: 70 the modes, 71 to 73 Easy, Normal and Hard (target [12], seconds [14]).
        int[][] rules = {{5, 60}, {3, 60}, {4, 45}, {5, 30}};
        for (int r = 0; r < 4; r++) {
            // Easy asks for 3 in 60 s, Normal 4 in 45 s and Hard 5 in 30 s.
            cell(16, 70 + r, new int[] {0, 0, -1000, -1000, 13, 0, 0, 0, 0, 0, 0, -1, rules[r][0], 0, rules[r][1]});
        }
        // Layer 17: the first screen: pictures, the paged texts, the title and the question.
        box(17, 0, 0, 0, 240, 40, 1, -1, 0, 0);
        text(17, 1, 20, 60, 200, 100, -1);
        box(17, 7, 20, 120, 200, 170, 1, -1, 0, 0);
        box(17, 8, 30, 130, 180, 100, 0, -1, 1, 1);
        button(17, 9, 30, 240, 85, 36, 1009);
        button(17, 10, 125, 240, 85, 36, 1010);
        button(17, 11, 150, 350, 80, 36, 1011);
        cell(17, 12, new int[] {0, 0, 20, 170, 13, 200, 160, 0, 0, 0, 0, 2116});
        sprite(17, 13, 120, 340, 29, 0, 0);
        int[] pictures = {7, 15, 20, 30, 0, 0, 44};
        for (int i = 14; i <= 20; i++) {
            // Pictures run 32 px apart from x 10 to x 202; ids 18 and 19 show frame 9 of sprite 3,
            // and their 0 entries are not used.
            sprite(17, i, 10 + (i - 14) * 32, 60, i == 18 || i == 19 ? 3 : pictures[i - 14], -1, i == 18 || i == 19 ? 9 : 0);
        }
        button(17, 23, 60, 300, 120, 40, 1023);
    }

    // ===== Sprites =====
    static byte[] sprite(int[][] frames, int[][] anims) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // The layout is: a short frame count, then 12 bytes a frame (four shorts for width, height
        // and x and y offset, then an int ARGB), a short animation count, and each animation as a
        // short step count followed by its (frame, duration) pairs.
        out.writeShort(frames.length);
        for (int[] f : frames) {
            out.writeShort(f[0]);
            out.writeShort(f[1]);
            out.writeShort(f[2]);
            out.writeShort(f[3]);
            out.writeInt(f[4]);
        }
        out.writeShort(anims.length);
        for (int[] a : anims) {
            out.writeShort(a.length / 2);
            for (int v : a) {
                out.writeShort(v);
            }
        }
        return b.toByteArray();
    }

    /** n frames of one size and colour, and one animation over all of them (each step d ticks of 10 ms). */
    static byte[] plain(int n, int w, int h, int argb, int d) throws IOException {
        int[][] frames = new int[n][];
        int[] anim = new int[2 * n];
        for (int i = 0; i < n; i++) {
            // The offsets of half the size centre each frame on its point, so a 24 px frame gets
            // -12.
            frames[i] = new int[] {w, h, -w / 2, -h / 2, argb};
            anim[2 * i] = i;
            anim[2 * i + 1] = d;
        }
        return sprite(frames, new int[][] {anim, anim, anim, anim});
    }

    /** Gives frame f of sprite data its own colour. */
    static void recolour(byte[] sprite, int f, int argb) {
        for (int i = 0; i < 4; i++) {
            // Frame f's colour starts at byte 2 + 12f + 8, past the count and four shorts. It is
            // written high byte first, as writeInt does; frame 7 fills bytes 94 to 97.
            sprite[2 + 12 * f + 8 + i] = (byte) (argb >> (24 - 8 * i));
        }
    }

    static List<byte[]> sprites() throws IOException {
        List<byte[]> s = new ArrayList<>();
        // Ids 0 to 60 start as four grey frames; the set calls below replace single ids.
        for (int id = 0; id <= 60; id++) {
            s.add(plain(4, 24, 24, 0xFF808080, 10));
        }
        byte[] icons = plain(43, 16, 16, 0xFFE0C040, 10);
        s.set(3, icons);
        // Recolouring after set works because the list holds the same array. Frame 42 of these 43
        // icons is what the results layer shows.
        recolour(icons, 7, 0xFF505050);
        recolour(icons, 8, 0xFF40C040);
        s.set(7, plain(1, 28, 28, 0xFF60A060, 10));
        s.set(15, plain(1, 28, 28, 0xFF6060A0, 10));
        s.set(20, plain(1, 28, 28, 0xFFA06060, 10));
        s.set(29, plain(3, 12, 12, 0xFFC0C0C0, 20));
        s.set(30, plain(1, 28, 28, 0xFFA0A060, 10));
        s.set(44, plain(1, 28, 28, 0xFF60A0A0, 10));
        // Icons: 6 a star won, 7 a star to win, 8 the badge of a level with three stars.
        // Buttons (normal, lit): 4 and 5 back, 6 and 7 wide, 8 and 9 level, 10 and 11 stage; animation 0 paces the menu intro.
        int[][] buttons = new int[12][];
        for (int i = 0; i < 4; i++) {
            // Frames 0 to 3 are the 8 × 8 steps; the one animation plays them twice, 8 ticks each.
            buttons[i] = new int[] {8, 8, 0, 0, BUTTON};
        }
        buttons[4] = new int[] {60, 28, 0, 0, BUTTON};
        buttons[5] = new int[] {60, 28, 0, 0, 0xFFF0B030};
        buttons[6] = new int[] {150, 32, 0, 0, BUTTON};
        buttons[7] = new int[] {150, 32, 0, 0, 0xFFF0B030};
        buttons[8] = new int[] {200, 50, 0, 0, BUTTON};
        buttons[9] = new int[] {200, 50, 0, 0, 0xFFF0B030};
        buttons[10] = new int[] {180, 46, 0, 0, BUTTON};
        buttons[11] = new int[] {180, 46, 0, 0, 0xFFF0B030};
        s.set(34, sprite(buttons, new int[][] {{0, 8, 1, 8, 2, 8, 3, 8, 0, 8, 1, 8, 2, 8, 3, 8}}));
        // 0 the gap between mode buttons, 3 the lock; animation 1 makes the lock blink.
        s.set(52, sprite(new int[][] {{8, 10, 0, 0, 0}, {16, 16, -8, -8, 0xFFC03030}, {16, 16, -8, -8, 0xFFF06060}, {16, 16, -8, -8, 0xFFC03030}},
                new int[][] {{1, 20}, {1, 20, 2, 20}}));
        s.set(60, plain(4, 40, 40, 0xFFF0F0F0, 12));
        s.set(36, plain(4, 32, 40, 0xFFD04040, 12));
        s.set(10, plain(4, 20, 20, 0xFFFFFF80, 8));
        return s;
    }

    // ===== Font: ASCII 32 to 126, glyphs 5 x 8, the space blank =====
    static List<byte[]> font() throws IOException {
        int[][] glyphs = new int[95][];
        for (int i = 0; i < 95; i++) {
            // The space is 3 px wide and transparent; every other glyph is a 5 × 8 grey block.
            glyphs[i] = new int[] {i == 0 ? 3 : 5, 8, 0, 0, i == 0 ? 0 : GREY};
        }
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(map);
        for (int i = 0; i < 95; i++) {
            // The char map gives glyph i to the character at position i, one short each.
            out.writeShort(i);
        }
        List<byte[]> f = new ArrayList<>();
        f.add(sprite(glyphs, new int[0][]));
        f.add(new byte[0]);
        f.add(map.toByteArray());
        return f;
    }

    // ===== Level maps: 12 x 20 tiles of 40 px; tile sprite frame 0 is the whole map =====
    static List<byte[]> maps() throws IOException {
        List<byte[]> m = new ArrayList<>();
        for (int map = 0; map < 5; map++) {
            byte[] data = new byte[12 * 20];
            for (int i = 0; i < data.length; i++) {
                // Tiles take values 1 to 4. For map 0, tile 0 is 1, tile 1 is 1 + 7 mod 4 = 4, and
                // tile 12 is 1 + 85 mod 4 = 2.
                data[i] = (byte) (1 + (i * 7 + i / 12 + map) % 4);
            }
            m.add(data);
            m.add(new byte[] {12, 20, 40, 40});
            // 40 × map for map 4 is 160, which the byte cast keeps as the same eight bits.
            m.add(new byte[] {(byte) (40 * map), 60, 40});
            int[][] tiles = new int[5][];
            tiles[0] = new int[] {480, 800, 0, 0, 0};
            for (int t = 1; t < 5; t++) {
                // Each tile colour is opaque, with red set by the tile number t and green by the
                // map.
                tiles[t] = new int[] {40, 40, 0, 0, 0xFF000000 | (0x30 + 0x20 * t) << 16 | (0x50 + 0x18 * map) << 8 | 0x40};
            }
            m.add(sprite(tiles, new int[0][]));
        }
        return m;
    }

    // ===== Sounds: silent 8 kHz 8-bit mono WAVs; music (3, 4, 5, 8, 15) lasts 2 s, the rest 0.15 s =====
    static byte[] wav(int samples) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus one byte a
        // sample.
        le(b, 36 + samples, 4);
        b.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(b, 16, 4);
        // The format is PCM (1), mono, 8000 Hz, 8000 bytes a second, 1-byte blocks and 8 bits.
        le(b, 1, 2);
        le(b, 1, 2);
        le(b, 8000, 4);
        le(b, 8000, 4);
        le(b, 1, 2);
        le(b, 8, 2);
        b.write("data".getBytes(StandardCharsets.US_ASCII));
        le(b, samples, 4);
        for (int i = 0; i < samples; i++) {
            // 128 is the midpoint of unsigned 8-bit PCM, so every sample is silence.
            b.write(128);
        }
        return b.toByteArray();
    }

    static void le(ByteArrayOutputStream b, int v, int n) {
        for (int i = 0; i < n; i++) {
            // The value is written little-endian, as WAV needs; write(int) keeps only the low byte
            // of each shift.
            b.write(v >> (8 * i));
        }
    }

    static List<byte[]> sounds() throws IOException {
        List<byte[]> s = new ArrayList<>();
        for (int id = 0; id < 23; id++) {
            // 16000 samples are 2 s at 8 kHz, and 1200 samples are 0.15 s.
            s.add(wav(id == 3 || id == 4 || id == 5 || id == 8 || id == 15 ? 16000 : 1200));
        }
        return s;
    }

    // ===== Texts, by ref =====
    static final Object[][] TEXTS = {
        {18, "Erase all progress?"}, {25, "Do you want to quit?"}, {26, "Restart this level?"},
        {27, "Quit to the level select?"}, {28, "Are you sure?"}, {33, "On"}, {35, "Off"},
        {38, "Version XXX"}, {78, "Effects only"}, {93, "Thank you!"},
        {110, "Tap the people you are looking for before the time runs out. Drag to look around the picture. "
                + "Each level gives up to three stars: find them all, and quickly, for three. Stars open new "
                + "stages, and winning a level opens the next ones of its stage.|The last two levels of each stage "
                + "open the two modes of the main menu, where each win opens the next slot. "
                + "Back pauses a level. Tap to turn the page."},
        {112, "Sound"}, {120, "Time is up!"}, {121, "All found!"},
        {130, "Easy"}, {140, "Find five of them!"}, {131, "Normal"}, {132, "Hard"}, {133, "Time attack"}, {134, "Free search"},
        {205, "Options"}, {208, "Exit"}, {211, "Tap to go on"}, {215, "Help"}, {216, "Play"},
        {217, "Adventure"}, {218, "Continue"}, {219, "Modes"}, {220, "Modes"}, {221, "YYY%"},
        {222, "Full version"}, {226, "Choose a mode"}, {285, "Back"}, {288, "Help"},
        {289, "Reset progress"}, {290, "About"}, {294, "Yes"}, {295, "No"}, {298, "Progress erased"},
        {300, "Start over from the first stage?"}, {302, "SEEK"}, {303, "AND"}, {304, "FIND"},
        {306, "OK"}, {317, "Back"}, {319, "Main menu"}, {500, "Choose a stage"}, {506, "Back"},
        {704, "Main menu"}, {705, "Exit game"}, {711, "Resume"}, {712, "Restart"}, {713, "Help"},
        {717, "Level select"}, {719, "Bonus"}, {723, "Back"}, {724, "Sound"}, {729, "Yes"},
        {730, "No"}, {732, "Play the bonus?"}, {806, "Back"}, {807, "Exit"}, {808, "OK"},
        {811, "Yes"}, {812, "No"}, {816, "Levels"}, {900, "Results"}, {901, "Found"},
        {902, "Seconds"}, {1009, "Yes"}, {1010, "No"}, {1011, "Skip"}, {1023, "Start"},
        {1026, "Stage 1"}, {1027, "Stage 2"}, {1028, "Stage 3"}, {1030, "Stage 4"}, {1032, "Stage 5"},
        {2116, "Somewhere in the crowd, someone is waiting to be found."},
        {2117, "Look closely: every picture hides more than it shows."},
        {2118, "Ready? Then let the search begin."},
    };

    static void texts() throws IOException {
        StringBuilder b = new StringBuilder();
        for (Object[] t : TEXTS) {
            // The order of TEXTS is kept as written, not sorted by ref. Ref 2116 is pack 2, index
            // 68 under pack × 1024 + index.
            b.append(t[0]).append('\t').append(t[1]).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(new File(OUT, "0"))) {
            out.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The logo's path, as GameLoop asks for it. */
    static String logoPath() throws IOException {
        String src = new String(java.nio.file.Files.readAllBytes(new File("src/main/java/GameLoop.java").toPath()), StandardCharsets.UTF_8);
        // The 20 skips `Image.createImage("/`, so the name runs from after the slash to the next
        // quote.
        int i = src.indexOf("Image.createImage(\"/") + 20;
        return src.substring(i, src.indexOf('"', i));
    }

    static void archive(String name, List<byte[]> entries) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(OUT, name)))) {
            // The count and the lengths are big-endian ints, as DataOutputStream writes them.
            out.writeInt(entries.size());
            for (byte[] e : entries) {
                out.writeInt(e.length);
                out.write(e);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        OUT.mkdirs();
        cells();
        List<byte[]> tables = new ArrayList<>();
        // Every layer from 0 to 17 gets an entry, so a layer with no cells still holds its place
        // as a zero-length table.
        for (int l = 0; l < 18; l++) {
            tables.add(layerTable(l));
        }
        archive("3", tables);
        archive("1", sprites());
        archive("2", font());
        archive("4", maps());
        archive("5", sounds());
        List<byte[]> boot = new ArrayList<>();
        // Boot entry 0 is a black full-screen frame of 240 × 400, and entry 1 is a blue 120 × 60
        // frame.
        boot.add(plain(1, 240, 400, 0xFF000000, 10));
        boot.add(plain(1, 120, 60, 0xFF3050C0, 10));
        archive("7", boot);
        // The logo is 400 × 240 RGB with no alpha, one dark grey throughout.
        BufferedImage logo = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 400; x++) {
                logo.setRGB(x, y, 0x202020);
            }
        }
        ImageIO.write(logo, "png", new File(OUT, logoPath()));
        // The texts are written as plain UTF-8 lines to file 0, not as an archive.
        texts();
    }
}
