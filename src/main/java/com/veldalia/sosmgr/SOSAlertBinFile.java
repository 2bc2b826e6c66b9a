/*
 * Stores SOS alert frames in a binary file and reads them back. Each record is an 8-byte begin
 * marker, a 4-byte length and the frame body. Opening a file scans the records from the start and
 * builds a TreeMap from frame global id to record offset. The same scan collects summary state:
 * first and last ids by frame kind, markers, the plan-begin command, and per-frame RMS values for
 * an amplitude display. Reads later seek to a mapped offset and parse one record, while appends
 * write at the end and update the same map and pointers; the public methods that use the shared
 * handle, map or write buffer are synchronized.
 */
package com.veldalia.sosmgr;

import kotlin.Pair;

import android.annotation.SuppressLint;

import com.veldalia.codecinterface.OpusDecoderWrapper;
import com.veldalia.gtwinterface.attrs.AttrAudioFrame;
import com.veldalia.gtwinterface.attrs.AttrMuxedAudioFragmentFrame;
import com.veldalia.gtwinterface.attrs.AttrPlanBegin;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.gtwinterface.enums.Codec;
import com.veldalia.utils.VeldaLiaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SOSAlertBinFile {
    // Marker written before each SOS frame in the file
    private static final long BEGIN_PATTERN = -8603657889541918977L;
	/**
	 * Zero in these id fields means no such frame has been seen, so the getters return null while
	 * an id is zero and frame ids are expected to be positive.
	 */
	private int mFirstFrameGlobalId = 0;
	private int mLatestFrameGlobalId = 0;
	private int mFirstLocationFrameGlobalId = 0;
	private int mFirstBeaconFrameGlobalId = 0;
	private int mLastLocationFrameGlobalId = 0;
	private int mLastBeaconFrameGlobalId = 0;
	private boolean mHasAudioFrame = false;
	private String mFilePath = null;
	private RandomAccessFile mFile = null;
	/**
	 * Maps frame global id to the offset of that record's begin marker; it is null before a file
	 * is opened and after close().
	 */
	private TreeMap<Integer, Long> mSOSFrameMap = null;
	/**
	 * Reused for every append and cleared first, so a serialized frame body must fit in these 64
	 * KiB.
	 */
	private ByteBuffer mBufferToWrite = ByteBuffer.allocate(64 * 1024);

    // Alert planning start command
    private AttrPlanBegin mPlanBegin = new AttrPlanBegin();

    // Marker list
    private List<AttrSOSFrame> mMarkerFrameList = new ArrayList<AttrSOSFrame>();

    // Audio Amplitude display
    private List<Pair<Short, Integer>> mAudioRMSList = new ArrayList<Pair<Short, Integer>>();

    // Audio decoder
    private OpusDecoderWrapper mDdecoder = new OpusDecoderWrapper();

    // Amplitude min and max values
    private short mMaxRMS = Short.MIN_VALUE;
    /**
     * The bounds start inverted so the first RMS value replaces both of them.
     */
    private short mMinRMS = Short.MAX_VALUE;

    // Count of samples in original sound
    private int mOriginalAudioSampleCount = 0;

	/**
	 * The decoder is set up with its own sample rate and frame size, in one channel.
	 */
	public SOSAlertBinFile() {
		super();
		
		// Init the decoder to read the raw audio frame
		mDdecoder.init(mDdecoder.sampleRate(), 1, mDdecoder.audioDataSize());
	}
	
	/**
	 * Scans from offset 0 and relies on readSOSFrame leaving the pointer just past each record, so
	 * the loop stops once the pointer reaches the file length. A bad record ends the scan with
	 * false and leaves the map partly filled. Only progress-bar and SOS-interrupt frames get a map
	 * entry, so only those ids can be fetched later. A repeated id keeps the offset of its last
	 * record.
	 */
	@SuppressLint("UseSparseArrays")
	private boolean buildSOSFrameMap() {
		long endOfFile;
		long frameOffset;
		AttrSOSFrame sosFrame;
		
		mSOSFrameMap = new TreeMap<Integer, Long>();
		
		try {
			endOfFile = mFile.length();
			
			// An empty file is a valid start (for example a new file opened read-write), so it
			// succeeds with an empty map.
			if (endOfFile == 0) {
				VeldaLiaLog.i("SOSAlertBinFile.buildSOSFrameMap - Unable to build the SOS Frame Map : empty file");
				return true;
			}
			
			// Set the file pointer to the BEGIN
			mFile.seek(0);
			
			while(true) {
				// Get the SOS frame offset
				frameOffset = mFile.getFilePointer();
				
				// Test if it is the END OF FILE (need to check that avoiding an Exception)
				if (frameOffset >= endOfFile) {
					VeldaLiaLog.i("SOSAlertBinFile.buildSOSFrameMap - End of file successfully reached");
					break;
				}
				
				// Read the SOS frame
				sosFrame = readSOSFrame();
				// A bad marker, an impossible size or a parse failure in one record stops the
				// whole scan, because the following records can no longer be located.
				if (sosFrame == null) {
					VeldaLiaLog.e("SOSAlertBinFile.buildSOSFrameMap - Error when building the SOS Frame Map");
					return false;
				}
				
				if (sosFrame.isFrameToPutInProgressBar())
				{
					mSOSFrameMap.put(sosFrame.getSosFrameGlobalId(), frameOffset);
					initializePointers(sosFrame);
				}
				// Interrupt frames are indexed so they can be fetched, but they do not move the
				// first, latest or per-kind ids.
				if (sosFrame.isSOSInterrupt())
					mSOSFrameMap.put(sosFrame.getSosFrameGlobalId(), frameOffset);
 				if (sosFrame.isPlanBegin()) {
                    mPlanBegin = sosFrame.getSosFramePlanBegin();
                }
                // Audio frames feed the amplitude list; they get a map entry only if they also
                // meet one of the conditions above.
                if (sosFrame.isAudioFrame() || sosFrame.isMuxedAudioFrame()) {
                    mHasAudioFrame = true;
                    insertAudioShortValueToList(sosFrame);
                 }
			}
			
			return true;
		} catch (IOException e) {
			VeldaLiaLog.e("SOSAlertBinFile.buildSOSFrameMap - Error : ", e);
			return false;
		}
	}
	
	/**
	 * Widens the known id ranges with one frame. For ids 5, 3 and 9 in that order, the first id
	 * becomes 3 and the latest 9. The else-if chain counts a frame under at most one of location,
	 * indoor location or marker.
	 */
	private void initializePointers(AttrSOSFrame sosFrame) {
		if (sosFrame.getSosFrameGlobalId() > mLatestFrameGlobalId)
			mLatestFrameGlobalId = sosFrame.getSosFrameGlobalId();
		if ((mFirstFrameGlobalId == 0) || (sosFrame.getSosFrameGlobalId() < mFirstFrameGlobalId))
			mFirstFrameGlobalId = sosFrame.getSosFrameGlobalId();
		if (sosFrame.isLocation()) {
			if ((mFirstLocationFrameGlobalId == 0) || (sosFrame.getSosFrameGlobalId() < mFirstLocationFrameGlobalId))
				mFirstLocationFrameGlobalId = sosFrame.getSosFrameGlobalId();
			if ((mLastLocationFrameGlobalId == 0) || (sosFrame.getSosFrameGlobalId() > mLastLocationFrameGlobalId))
				mLastLocationFrameGlobalId = sosFrame.getSosFrameGlobalId();
		}
		else if (sosFrame.isIndoorLocation()) {
			if ((mFirstBeaconFrameGlobalId == 0) || (sosFrame.getSosFrameGlobalId() < mFirstBeaconFrameGlobalId))
				mFirstBeaconFrameGlobalId = sosFrame.getSosFrameGlobalId();
			if ((mLastBeaconFrameGlobalId == 0) || (sosFrame.getSosFrameGlobalId() > mLastBeaconFrameGlobalId))
				mLastBeaconFrameGlobalId = sosFrame.getSosFrameGlobalId();
		}
		else if(sosFrame.isMarker()) {// Here we will handle a list of markers
            // Markers are kept as whole frames in arrival order, and a frame inserted twice is
            // listed twice.
            mMarkerFrameList.add(sosFrame);
        }
	}

    /**
     * Records a frame's RMS value and originator in a list indexed by frame type id, and widens
     * the overall min and max.
     */
    private void insertAudioShortValueToList(AttrSOSFrame sosFrame) {
        short rmsValue = 0;
        
        int originatorId = 0;
        Codec originalCodec = Codec.UNDEFINED;
        if (sosFrame.isAudioFrame()) {
            AttrAudioFrame audioFrame = sosFrame.getSosFrameAudioFrame();
            rmsValue = audioFrame.getRmsValue();
            originalCodec = audioFrame.getCodec();
            originatorId = audioFrame.getOriginatorId();
        } else if (sosFrame.isMuxedAudioFrame()) {
            // A muxed frame contributes only its first fragment.
            AttrMuxedAudioFragmentFrame muxedAudioFrame = sosFrame.getSosFrameMuxedAudioFrame().getAttrMuxedAudioFragmentFrameList().get().get(0);
            rmsValue = muxedAudioFrame.getRmsValue();
            originalCodec = muxedAudioFrame.getCodec();
            originatorId = muxedAudioFrame.getOriginator();
        }
        
        // The sample count is overwritten by each audio frame, so it reflects the codec of the
        // most recent one.
        switch (originalCodec) {
        case OPUS_LOW_DELAY:
            mOriginalAudioSampleCount =  OpusDecoderWrapper.AUDIO_DATA_SIZE;
            break;
        case UNDEFINED:
        default:
            mOriginalAudioSampleCount = 0;
            break;
        }

        if (rmsValue > mMaxRMS)
            mMaxRMS = rmsValue;
        // Zero RMS is left out of the minimum, so silence does not pull the lower bound down to
        // zero.
        if ((rmsValue < mMinRMS) && (rmsValue != 0))
            mMinRMS = rmsValue;

        // The type id is used as a list index, so a negative one is rejected before it can reach
        // set().
        if (sosFrame.getSosFrameTypeId() < 0) {
            VeldaLiaLog.e("SOSAlertBinFile.insertAudioShortValueToList - Error : Incoherent frame type id");
            return;
        }
        // Gaps are padded with (-1, 0). With a list of size 2 and type id 4, indices 2 to 4 are
        // added and index 4 is then replaced.
        while (sosFrame.getSosFrameTypeId() >= mAudioRMSList.size())
            mAudioRMSList.add(new Pair<Short, Integer>((short)-1, 0));
        mAudioRMSList.set(sosFrame.getSosFrameTypeId(), new Pair<Short, Integer>(rmsValue, originatorId));
    }
    
	/**
	 * The path is kept even when opening fails. Mode "rw" creates the file if it is missing, while
	 * "r" needs an existing one.
	 */
	private boolean openFile(String filePath, String mode) {
		if (mFile != null)
			close();
		mFilePath = filePath;
		
		try {
			mFile = new RandomAccessFile(filePath, mode);
		} catch (FileNotFoundException e) {
			VeldaLiaLog.e("SOSAlertBinFile.openFile - File not found : ", e);
			return false;
		}
		
		if (buildSOSFrameMap() == false) {
			VeldaLiaLog.e("SOSAlertBinFile.openFile - Unable to build the SOS Frame Map");
			return false;
		}
		
		VeldaLiaLog.i("SOSAlertBinFile.openFile - File successfully open (" + mFilePath +")");
		return true;
	}
	
	/**
	 * Reads one record at the current file pointer. On success the pointer ends just past the
	 * record body.
	 */
	private AttrSOSFrame readSOSFrame() {
		AttrSOSFrame sosFrame = new AttrSOSFrame();
		ByteBuffer buffer;
		int bufferSize;
		
		try {
			// Read the Begin Pattern
			if (mFile.readLong() != BEGIN_PATTERN) {
				VeldaLiaLog.e("SOSAlertBinFile.readSOSFrame - Error : Begin Pattern not found");
				return null;
			}
			
			// Read the size of the SOS frame
			bufferSize = mFile.readInt();
			
			// The frame must fit in what remains of the file
			if ((bufferSize < 0) || (bufferSize > mFile.length() - mFile.getFilePointer())) {
				// A negative size or one larger than the bytes left means the record is damaged,
				// so nothing is allocated for it.
				VeldaLiaLog.e("SOSAlertBinFile.readSOSFrame - Error : Incoherent frame size (" + bufferSize + ")");
				return null;
			}
			
			// Allocate a ByteBuffer to read the SOS frame
			buffer = ByteBuffer.allocate(bufferSize);
			
			// Read the SOS frame in the file
			mFile.read(buffer.array(), 0, bufferSize);
			
			// Fill the AttrSOSFrame object from the buffer
			try {
				// The parser throws BufferUnderflowException when the body is shorter than the
				// frame layout it expects.
				sosFrame.readDataFromAlertBinFile(buffer);
				VeldaLiaLog.v("SOSAlertBinFile.readSOSFrame - Frame type : " + sosFrame.sosFrameTypeLabel() + " Frame id : " + sosFrame.getSosFrameGlobalId());
			} catch (BufferUnderflowException e) {
				VeldaLiaLog.e("SOSAlertBinFile.readSOSFrame - Error : ", e);
				return null;
			}

			return sosFrame;
		} catch (IOException e1) {
			VeldaLiaLog.e("SOSAlertBinFile.readSOSFrame - Error : Unable to read a frame from the file : ", e1);
			return null;
		}	
	}
	
	/**
	 * Resets only the map, handle, path and latest id. The other id pointers, markers, RMS values
	 * and plan-begin carry over into the next open on this object.
	 */
	public synchronized void close() {
		if (mSOSFrameMap != null) {
			mSOSFrameMap.clear();
			mSOSFrameMap = null;
		}
		if (mFile != null) {
			try {
				mFile.close();
			} catch (IOException e) {
				VeldaLiaLog.e("SOSAlertBinFile.close - Error on closing the file : ", e);
			}
			mFile = null;
		}
		mFilePath = null;
		mLatestFrameGlobalId = 0;
	}

    /**
     * Returns the live list, so later inserts show up in it.
     */
    public List<Pair<Short, Integer>> getAudioRMSList() {
        return mAudioRMSList;
    }
	
	public AttrSOSFrame getFirstSOSBeaconFrame() {
		if (mFirstBeaconFrameGlobalId == 0)
			return null;
		else
			return getSOSFrame(mFirstBeaconFrameGlobalId);
	}
	
	public AttrSOSFrame getFirstSOSFrame() {
		if (mFirstFrameGlobalId == 0)
			return null;
		else
			return getSOSFrame(mFirstFrameGlobalId);
	}
	
	public AttrSOSFrame getFirstSOSLocationFrame() {
		if (mFirstLocationFrameGlobalId == 0)
			return null;
		else
			return getSOSFrame(mFirstLocationFrameGlobalId);
	}
	
	public AttrSOSFrame getLastSOSBeaconFrame() {
		if (mLastBeaconFrameGlobalId == 0)
			return null;
		else
			return getSOSFrame(mLastBeaconFrameGlobalId);
	}
	
	public AttrSOSFrame getLastSOSLocationFrame() {
		if (mLastLocationFrameGlobalId == 0)
			return null;
		else
			return getSOSFrame(mLastLocationFrameGlobalId);
	}
	
	/**
	 * Uses the highest indexed id, which is not necessarily the last record in the file.
	 */
	public AttrSOSFrame getLatestSOSFrame() {
		if (mLatestFrameGlobalId == 0)
			return null;
		else
			return getSOSFrame(mLatestFrameGlobalId);
	}
	
	public int getLatestSOSFrameId() {
		return mLatestFrameGlobalId;
	}

    public List<AttrSOSFrame> getMarkerList() {
        return mMarkerFrameList;
    }

    public short getMaxRMS() {
        return mMaxRMS;
    }

    public short getMinRMS() {
        return mMinRMS;
    }
    
	/**
	 * ceilingEntry returns the smallest indexed id not below currentFrameId. With keys {3, 7, 9},
	 * 8 gives 9 and 7 gives 7. Past the end, with 10, it returns a placeholder of type 1 whose id
	 * is 9.
	 */
	public synchronized AttrSOSFrame getNextSOSFrame(int currentFrameId) {
		Map.Entry<Integer, Long> mapEntry;
		
		//
		// In the SOS Frame Map, we have the first frame after the current frame
		//
		
		mapEntry = mSOSFrameMap.ceilingEntry(currentFrameId);
		VeldaLiaLog.d("SOSAlertBinFile.getNextSOSFrame, Frame !");
		if (mapEntry == null) {
			// This is the last frame - We create an empty frame
			AttrSOSFrame sosFrame = new AttrSOSFrame();
			sosFrame.setSosFrameType((byte) 1);
			sosFrame.setSosFrameGlobalId(currentFrameId - 1);
			return sosFrame;
		} else
			return getSOSFrame(mapEntry.getKey().intValue());
	}

    public int getOriginalSampleCount() {
        return mOriginalAudioSampleCount;
    }
    
    public AttrPlanBegin getPlanBegin() {
        return mPlanBegin;
    }

    /**
     * Only ids put in the map can be fetched. Reading moves the shared file pointer, which is why
     * this is synchronized with the append path.
     */
    public synchronized AttrSOSFrame getSOSFrame(int frameId) {
		Long sosFramePosition;
		
		//
		// In the SOS Frame Map, we have the position of the SOS Frame in the BinFile
		//
		
		if (mFile == null) { 
			VeldaLiaLog.e("SOSAlertBinFile.getSOSFrame - Error : the file is null");
			return null;
		}
		
		sosFramePosition = mSOSFrameMap.get(frameId);
		if (sosFramePosition == null) {
			// No SOS Frame at this position - Return null
			VeldaLiaLog.e("SOSAlertBinFile.getSOSFrame - Error : Unable to retrieve the frame (frameId = " + frameId + ")");
			return null;
		}
		
		// Seek to the position we want
		try {
			// Rejects an offset at or past the end, since seeking there would only make
			// readSOSFrame fail at the marker.
			if (sosFramePosition >= mFile.length()) {
				VeldaLiaLog.e("SOSAlertBinFile.getSOSFrame - Error : Incoherent sos Frame position (frameId = " + frameId + ")");
				return null;
			}
			
			mFile.seek(sosFramePosition.longValue());
			return readSOSFrame();
		} catch (IOException e) {
			VeldaLiaLog.e("SOSAlertBinFile.getSOSFrame - Error when trying to read a frame : ", e);
			return null;
		}
	}

    public boolean hasAudioFrame() {
        return mHasAudioFrame;
    }

    /**
     * Checks for a null map so that it is usable after close().
     */
    public synchronized boolean hasFrame(int frameId) {
		return (mSOSFrameMap != null) && (mSOSFrameMap.get(frameId) != null);
	}

    /**
     * Adds the amplitude of a live frame without writing it to the file; unlike the scan, it does
     * not set the audio flag.
     */
    public void insertAudioShortValue(AttrSOSFrame sosFrame) {
        if (sosFrame.isAudioFrame() || sosFrame.isMuxedAudioFrame())
            insertAudioShortValueToList(sosFrame);
    }
	
	/**
	 * Appends one record at the current end of the file. A record takes 12 bytes plus the body, so
	 * with a file length of 100 and a 40-byte body the map stores offset 100 and the file grows to
	 * 152. Unlike the scan, every appended frame is indexed.
	 */
	public synchronized boolean insertSOSFrame(AttrSOSFrame sosFrame) {
		long frameOffset;
		int positionWrite;
		
		// Seek at the end of the file
		if (mFile == null) {
			VeldaLiaLog.e("SOSAlertBinFile.insertSOSFrame - Error : the file is null");
			return false;
		}
		
		try {
			frameOffset = mFile.length();
			mFile.seek(frameOffset);
		} catch (IOException e) {
			VeldaLiaLog.e("SOSAlertBinFile.insertSOSFrame - Error : Unable to seek to the end of the file : ", e);
			return false;
		}
		
		// Write the SOS Frame in the mBuffer
		mBufferToWrite.clear();
		sosFrame.writeDataToAlertBinFile(mBufferToWrite);
		
		// Calculate the size to write
		positionWrite = mBufferToWrite.position();
		
		// Write into the file
		try {
			mFile.writeLong(BEGIN_PATTERN);
			mFile.writeInt(positionWrite);
			mFile.write(mBufferToWrite.array(), 0, positionWrite);
		} catch (IOException e) {
			// A file opened with openFileReadMode rejects writes with an IOException, which ends
			// up here.
			VeldaLiaLog.e("SOSAlertBinFile.insertSOSFrame - Error : Unable to write into the file : ", e);
			return false;
		}
		
		// Update the SOS Frame Map and the pointers
		mSOSFrameMap.put(sosFrame.getSosFrameGlobalId(), frameOffset);
		// The map and pointers are updated only after all three writes succeed.
		initializePointers(sosFrame);

		return true;
	}
	
	public synchronized boolean openFileReadMode(String filePath) {
		return openFile(filePath, "r");
	}
	
	/**
	 * Opens in "rw" mode, which indexes any existing records before appends add to them.
	 */
	public synchronized boolean openFileWriteMode(File file) {
		if (file == null) {
			VeldaLiaLog.e("SOSAlertBinFile.openFileWriteMode - Error : The input file name is null");
			return false;
		}
		return openFile(file.getAbsolutePath(), "rw");
	}
}
