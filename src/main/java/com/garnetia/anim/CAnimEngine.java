/*
 * Plays a scripted animation sequence from a binary asset. readBin loads every record into
 * vectorControl, and open walks them from the saved position, handing each one to the listener
 * through findTitle. Each record is a type code from IEngIndex plus optional strings that
 * findTitle parses as integers. An ADDANIM record pauses the walk, so the caller calls open again
 * to continue, and reaching the end sets mReadOver, which getRun reports. removeAll resets the
 * position and drops the records, so readBin is needed again after it.
 */
package com.garnetia.anim;

import com.garnetia.service.CMainService;
import com.garnetia.util.MyUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Implements IEngIndex to use its record type codes unqualified in findTitle.
 */
public class CAnimEngine implements IEngIndex
{
    private InputStream is = null;
    private DataInputStream dis = null;

    private IEngListenter englister = null;
    /**
     * Set once the last record has been passed or over is called; read then does nothing until
     * removeAll.
     */
    private boolean mReadOver = false;
    /**
     * Pause flag: set by pause after an ADDANIM record and cleared by open, so each open call runs
     * up to the next ADDANIM.
     */
    private boolean mRead = false;
    /**
     * Index of the next record to dispatch; it survives pauses so open resumes where the last call
     * stopped.
     */
    private int line = 0;

    private Vector vectorControl = null;
    /**
     * Record count declared by the file, lowered to the number actually read if parsing fails.
     */
    private int countLine = 0;

    /**
     * One record: its type code and its string arguments, which stay null when the stored count is
     * -1.
     */
    public class Bean
    {
        int titleId = 0;
        String[] message = null;
    }

    public void setEngListenter(IEngListenter listener)
    {
        englister = listener;
    }

    /**
     * A name without ".bin" anywhere gets the suffix, so "intro" opens "intro.bin".
     * DataInputStream reads big-endian: an int record count, then per record an int type, an int
     * argument count (-1 for none) and that many readUTF strings. Each call builds a new
     * vectorControl but leaves line and the flags as they are.
     */
    public void readBin(String filename)
    {
        int bcount = 0;
        if (filename.indexOf(".bin") == -1)
        {
            filename = filename + ".bin";
        }
        try
        {
            vectorControl = new Vector();
            is = MyUtil.getAssetsFileDis(CMainService.getInstance(), filename);
            dis = new DataInputStream(is);
            // 得到Control的数量
            countLine = dis.readInt();
            for (int i = 0; i < countLine; i++)
            {
                Bean bean = new Bean();
                bean.titleId = dis.readInt();
                bcount = dis.readInt();
                if (bcount != -1)
                {
                    bean.message = new String[bcount];
                    for (int k = 0; k < bcount; k++)
                    {
                        bean.message[k] = dis.readUTF();
                    }
                }
                vectorControl.add(bean);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A truncated or bad file keeps the records read before the failure: countLine drops
            // to their number, so read never indexes past them.
            countLine = vectorControl.size();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                is = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void over()
    {
        mReadOver = true;
    }

    public void pause()
    {
        mRead = true;
    }

    public boolean getRun()
    {
        return !mReadOver;
    }

    public void open()
    {
        mRead = false;
        read();
    }

    private void read()
    {
        Bean beans = null;
        while (!mReadOver && !mRead)
        {
            // Running out of records ends the script rather than pausing it, so later open calls
            // do nothing.
            if (line >= countLine)
            {
                over();
                break;
            }
            beans = (Bean)vectorControl.get(line);
            // The position advances before dispatch, so a pause raised by this record resumes at
            // the following one.
            line++;
            findTitle(beans);
        }
    }

    /**
     * Turns one record into a listener call, which needs setEngListenter to have run; a
     * non-numeric string throws NumberFormatException out of read and open, and unknown type codes
     * are ignored.
     */
    public void findTitle(Bean beans)
    {
        int titleid = beans.titleId;
        String[] messages = beans.message;
        switch (titleid)
        {
            case SETTALK:
                englister.setTalk(Integer.parseInt(messages[0]));
                break;
            case OPENTALK:
                englister.openTalk(Integer.parseInt(messages[0]));
                break;
            case CLOSETALK:
                englister.closeTalk(Integer.parseInt(messages[0]));
                break;
            // ADDANIM needs at least 22 arguments, passed in order as message[0] to message[21].
            case ADDANIM:
                englister.addAnim(Integer.parseInt(messages[0]),
                        Integer.parseInt(messages[1]),
                        Integer.parseInt(messages[2]),
                        Integer.parseInt(messages[3]),
                        Integer.parseInt(messages[4]),
                        Integer.parseInt(messages[5]),
                        Integer.parseInt(messages[6]),
                        Integer.parseInt(messages[7]),
                        Integer.parseInt(messages[8]),
                        Integer.parseInt(messages[9]),
                        Integer.parseInt(messages[10]),
                        Integer.parseInt(messages[11]),
                        Integer.parseInt(messages[12]),
                        Integer.parseInt(messages[13]),
                        Integer.parseInt(messages[14]),
                        Integer.parseInt(messages[15]),
                        Integer.parseInt(messages[16]),
                        Integer.parseInt(messages[17]),
                        Integer.parseInt(messages[18]),
                        Integer.parseInt(messages[19]),
                        Integer.parseInt(messages[20]),
                        Integer.parseInt(messages[21]));
                // Stops the read loop after this record; the caller resumes with open.
                pause();
                break;
            case SETTALKRECT:
                englister.setTalkRect(Integer.parseInt(messages[0]),
                        Integer.parseInt(messages[1]),
                        Integer.parseInt(messages[2]),
                        Integer.parseInt(messages[3]));
                break;
            default:
                break;
        }
    }

    /**
     * Clears records, count, position and both flags but keeps the listener.
     */
    public void removeAll()
    {
        is = null;
        if (vectorControl != null)
        {
            vectorControl.removeAllElements();
        }
        vectorControl = null;
        countLine = 0;
        dis = null;
        mReadOver = false;
        mRead = false;
        line = 0;

    }
}
