/*
 * Carries a turn-based command exchange between two devices. Local commands sit in parallel
 * turn/value lists, outgoing commands are batched into a 16-byte buffer and sent through iWrapper,
 * and receivedData decodes incoming packets into the remote turn/value lists. Every packet starts
 * with a big-endian int that is either a negative control code or, when zero or more, the turn of
 * the first command byte after it. The remote lists are only touched under iWrapper.lock1, while
 * the local lists take no lock. initialize must run before the buffer and list methods, since it
 * creates them all.
 */
package com.talriro.minigolfcommon.game;

import lanviLix.util.intVector;

public class BluetoothConnection {

    public static final int BLUETOOTH_STATE_NOT_CONNECTED = 0;
    public static final int BLUETOOTH_STATE_CONNECTING = 1;
    public static final int BLUETOOTH_STATE_CONNECTED_AS_HOST = 2;
    public static final int BLUETOOTH_STATE_CONNECTED_AS_CLIENT = 3;
    public static final int BLUETOOTH_MESSAGE_START_GAME = -100;
    public static final int BLUETOOTH_MESSAGE_RESTART_RACE = -101;
    public static final int BLUETOOTH_MESSAGE_I_AM_HOST = -102;
    public static final int BLUETOOTH_MESSAGE_LETS_GO = -103;
    public static final int NUMBER_OF_DELAY_TURNS = 7;
    private static final int DATA_BUFFER_SIZE = 16;
    private static final int DATA_BATCH_SIZE = 4;
    private static byte[] smDataBuffer;
    private static int smBufferIdx = 0;
    private static intVector smLocalCommandsTurn;
    private static intVector smLocalCommandsValue;
    private static intVector smRemoteCommandsTurn;
    private static intVector smRemoteCommandsValue;
    public static intVector smDataToSend;
    /**
     * -1 means no level is selected; a START_GAME message sets it and killConnection clears it.
     */
    private static int mSelectedLevel = -1;
    public static int cheatState = 0;

    private static void addByteToBuffer(byte a_byteToAdd) {
        // No bounds check; the senders here write at most 8 bytes into the 16-byte buffer.
        smDataBuffer[smBufferIdx] = a_byteToAdd;
        smBufferIdx += 1;
    }

    private static void addIntToBuffer(int a_intToAdd) {
        // Writes the int big-endian, high byte first. Example: -100 (0xFFFFFF9C) becomes FF FF FF
        // 9C.
        smDataBuffer[smBufferIdx] = (byte) ((a_intToAdd >> 24) & 0xFF);
        smDataBuffer[smBufferIdx + 1] = (byte) ((a_intToAdd >> 16) & 0xFF);
        smDataBuffer[smBufferIdx + 2] = (byte) ((a_intToAdd >> 8) & 0xFF);
        smDataBuffer[smBufferIdx + 3] = (byte) ((a_intToAdd) & 0xFF);
        smBufferIdx += 4;
    }

    /**
     * Appends even if the turn already has a command; lookups and removals then act on the first
     * match.
     */
    public static void addLocalCommand(int a_turn, int a_command) {
        smLocalCommandsTurn.add(a_turn);
        smLocalCommandsValue.add(a_command);
    }

    public static int getConnectionState() {
        return iWrapper.getBlueToothConnectionState();
    }

    /**
     * Linear scan that returns the first command for the turn, or -1 when none is queued.
     */
    public static int getLocalCommandForTurn(int turn) {
        int size = smLocalCommandsTurn.size();
        for (int i = 0; i < size; i++) {
            if (smLocalCommandsTurn.elementAt(i) == turn) {
                return smLocalCommandsValue.elementAt(i);
            }
        }
        return -1;
    }

    public static int getRemoteCommandForTurn(int turn) {
        synchronized (iWrapper.lock1) {
            int size = smRemoteCommandsTurn.size();
            for (int i = 0; i < size; i++) {
                if (smRemoteCommandsTurn.elementAt(i) == turn) {
                    return smRemoteCommandsValue.elementAt(i);
                }
            }
            return -1;
        }
    }

    public static int getSelectedLevel() {
        return mSelectedLevel;
    }

    public static void initialize() {
        smDataBuffer = new byte[16];
        smLocalCommandsTurn = new intVector(20);
        smLocalCommandsValue = new intVector(20);
        smRemoteCommandsTurn = new intVector(20);
        smRemoteCommandsValue = new intVector(20);
        smDataToSend = new intVector(DATA_BATCH_SIZE + 1);
    }

    public static boolean isConnected() {
        // Host and client states are 2 and 3, so >= 2 covers both connected roles.
        return (iWrapper.getBlueToothConnectionState() >= BLUETOOTH_STATE_CONNECTED_AS_HOST);
    }

    public static void killConnection() {
        resetSelectedLevel();
        iWrapper.killBlueToothConnection();
    }

    /**
     * a_length is the number of valid bytes in a_data; START_GAME reads one more int, and the
     * other negative codes do nothing here.
     */
    public static void receivedData(byte[] a_data, int a_length) {
        synchronized (iWrapper.lock1) {
            int idx = 0;

            int turn = Utils.readInt(a_data, idx);
            idx += 4;

            if (turn == BLUETOOTH_MESSAGE_START_GAME) {
                int level = Utils.readInt(a_data, idx);
                idx += 4;

                mSelectedLevel = level;

            } else if (turn == BLUETOOTH_MESSAGE_RESTART_RACE) {
            } else if (turn == BLUETOOTH_MESSAGE_I_AM_HOST) {
            } else if (turn == BLUETOOTH_MESSAGE_LETS_GO) {

            } else if (turn >= 0) {
                // Byte i, counted from index 4, belongs to turn + i - 4. Example: header 8 with
                // four command bytes stores turns 8, 9, 10 and 11.
                int cnt = a_length;
                for (int i = idx; i < cnt; i++) {
                    smRemoteCommandsTurn.add(turn + i - 4);
                    // Bytes are signed, so stored command values range from -128 to 127.
                    smRemoteCommandsValue.add(a_data[i]);
                }
            }
        }
    }

    /**
     * Removes only the first match, at the same index in both lists, so the lists stay aligned.
     */
    public static void removeLocalCommandForTurn(int turn) {
        int size = smLocalCommandsTurn.size();
        for (int i = 0; i < size; i++) {
            if (smLocalCommandsTurn.elementAt(i) == turn) {
                smLocalCommandsTurn.removeElementAt(i);
                smLocalCommandsValue.removeElementAt(i);
                break;
            }
        }
    }

    public static void removeRemoteCommandForTurn(int turn) {
        synchronized (iWrapper.lock1) {
            int size = smRemoteCommandsTurn.size();
            for (int i = 0; i < size; i++) {
                if (smRemoteCommandsTurn.elementAt(i) == turn) {
                    smRemoteCommandsTurn.removeElementAt(i);
                    smRemoteCommandsValue.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Also clears smDataToSend, so a partly filled batch is dropped.
     */
    public static void reset() {
        synchronized (iWrapper.lock1) {
            resetBuffer();
            smLocalCommandsTurn.removeAllElements();
            smLocalCommandsValue.removeAllElements();
            smRemoteCommandsTurn.removeAllElements();
            smRemoteCommandsValue.removeAllElements();
            smDataToSend.removeAllElements();
        }
    }

    private static void resetBuffer() {
        smBufferIdx = 0;
    }

    public static void resetSelectedLevel() {
        mSelectedLevel = -1;
    }

    private static void sendBufferData() {
        iWrapper.sendBlueToothData(smDataBuffer, smBufferIdx);
    }

    /*
     * Collects commands and sends them in batches of four
     */
    public static void sendCommandToRemoveDevice(int turn, int command) {
        // Only the turn of the fourth call is used: the header is that turn minus 3, matching the
        // receiver's turn + i - 4 mapping. Example: with commands for turns 8 to 11, the call for
        // turn 11 sends header 8 and then four bytes.
        smDataToSend.add(command);

        if (smDataToSend.size() == DATA_BATCH_SIZE) {
            resetBuffer();
            addIntToBuffer(turn - DATA_BATCH_SIZE + 1);

            for (int i = 0; i < DATA_BATCH_SIZE; i++) {
                // Each command is cast to a byte, so only its low 8 bits are sent.
                addByteToBuffer((byte) smDataToSend.elementAt(i));
            }

            sendBufferData();
            smDataToSend.removeAllElements();
        }
    }

    /**
     * Sends a 4-byte packet holding only the code; resetting afterwards leaves the index at 0 for
     * the next writer.
     */
    public static void sendSimpleMessageData(int command) {
        resetBuffer();
        addIntToBuffer(command);
        sendBufferData();
        resetBuffer();
    }

    /**
     * Eight bytes, the START_GAME code then the level, which receivedData on the other side stores
     * in mSelectedLevel.
     */
    public static void sendStartGameMessageData(int level) {
        resetBuffer();
        addIntToBuffer(BLUETOOTH_MESSAGE_START_GAME);
        addIntToBuffer(level);
        sendBufferData();
        resetBuffer();
    }
}
