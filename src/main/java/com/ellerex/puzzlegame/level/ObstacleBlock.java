package com.ellerex.puzzlegame.level;

import com.ellerex.puzzlegame.models.Vector2f;

public class ObstacleBlock {
	private float _posX, _posY, _sizeX, _sizeY;
	
	public ObstacleBlock(float pPosX, float pPosY, int pSizeX, int pSizeY) {
		_posX = pPosX;
		_posY = pPosY;
		_sizeX = pSizeX;
		_sizeY = pSizeY;
	}
	
	/**
	 * Example: pivot (0,0), a 20×20 block at (10,0), index 1. The rotation gives about (0,10),
	 * because cos 90° is not exactly zero in floating point. The shift then gives (-20,10), the
	 * new top-left corner.
	 */
	public void setNewBlockPos(Vector2f pPivot, int currentDirectionIndex) {
		// rotate the block by currentDirectionIndex quarter turns around the pivot
		double _rotationAngle = currentDirectionIndex*90*Math.PI/180.0;
		float _tempBlockPosX, _tempBlockPosY;
		
		_tempBlockPosX = (float)(Math.cos(_rotationAngle)*(_posX-pPivot.getX()) - Math.sin(_rotationAngle)*(_posY-pPivot.getY()) + pPivot.getX());
		_tempBlockPosY = (float)(Math.sin(_rotationAngle)*(_posX-pPivot.getX()) + Math.cos(_rotationAngle)*(_posY-pPivot.getY()) + pPivot.getY());
		
		_posX = _tempBlockPosX;
		_posY = _tempBlockPosY;
		
		// The rotated corner is shifted back to the top-left: by the width for 1, by the height
		// for -1, and by both for a half turn (2 or -2). With index 0 it is the position as it is.
		if(currentDirectionIndex == 1) {
			_posX -= _sizeX;
		} else if(currentDirectionIndex == -1) {
			_posY -= _sizeY;
		} else if(Math.abs(currentDirectionIndex) == 2) {
			_posX -= _sizeX;
			_posY -= _sizeY;
		}
	}
	
	public void setPosX(float pPosX) {
		_posX = pPosX;
	}
	
	public void setPosY(float pPosY) {
		_posY = pPosY;
	}
	
	public void setSizeX(float pSizeX) {
		_sizeX = pSizeX;
	}
	
	public void setSizeY(float pSizeY) {
		_sizeY = pSizeY;
	}
	
	public float getPosX() {
		return _posX;
	}
	
	public float getPosY() {
		return _posY;
	}
	
	public float getSizeX() {
		return _sizeX;
	}
	
	public float getSizeY() {
		return _sizeY;
	}
}
