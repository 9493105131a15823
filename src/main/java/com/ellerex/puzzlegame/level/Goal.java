/*
 * Models a rectangular goal area and four small square markers that circle inside its edges.
 * updateGoal advances every marker one step. The position and size setters move or rescale the
 * markers along with the goal. setNewGoalPos turns the goal and its markers by quarter turns about
 * a pivot. getLines and getLinePaint hand the markers and a translucent white paint to callers.
 */
package com.ellerex.puzzlegame.level;

import android.graphics.Color;
import android.graphics.Paint;

import com.ellerex.puzzlegame.models.LevelBorderInfo;
import com.ellerex.puzzlegame.models.Vector2f;

public class Goal {
	private float _posX, _posY, _sizeX, _sizeY;
	private GoalLine[] _lines;
	private Paint _linePaint;
	
	public Goal(float pPosX, float pPosY, int pSizeX, int pSizeY) {
		_posX = pPosX;
		_posY = pPosY;
		_sizeX = pSizeX;
		_sizeY = pSizeY;
		
		initGoalLines(1f);
	}
	
	public void updateGoal() {
		for(GoalLine l : _lines) {
			l.updateLine();
		}
	}
	
	public void initGoalLines(float pScaleSize) {
		_lines = new GoalLine[4];
		// Each marker starts in a corner, inset by its own size of 20*pScaleSize, and heads along
		// an edge so that all four circle the same way.
		_lines[0] = new GoalLine(_posX, _posY, _sizeX, _sizeY, _posX+_sizeX-20*pScaleSize, _posY, 'L', pScaleSize);
		_lines[1] = new GoalLine(_posX, _posY, _sizeX, _sizeY, _posX, _posY+_sizeY-20*pScaleSize, 'R', pScaleSize);
		_lines[2] = new GoalLine(_posX, _posY, _sizeX, _sizeY, _posX+_sizeX-20*pScaleSize, _posY+_sizeY-20*pScaleSize, 'U', pScaleSize);
		_lines[3] = new GoalLine(_posX, _posY, _sizeX, _sizeY, _posX, _posY, 'D', pScaleSize);

		_linePaint = new Paint();
		_linePaint.setColor(Color.WHITE);
		_linePaint.setAlpha(100);
	}
	
	public void setNewGoalPos(LevelBorderInfo pRectPoints, Vector2f pPivot, int currentDirectionIndex) {
		// rotate the goal by currentDirectionIndex quarter turns around the pivot
		double _rotationAngle = currentDirectionIndex*90*Math.PI/180.0;
		float _tempGoalPosX, _tempGoalPosY;
		
		_tempGoalPosX = (float)(Math.cos(_rotationAngle)*(_posX-pPivot.getX()) - Math.sin(_rotationAngle)*(_posY-pPivot.getY()) + pPivot.getX());
		_tempGoalPosY = (float)(Math.sin(_rotationAngle)*(_posX-pPivot.getX()) + Math.cos(_rotationAngle)*(_posY-pPivot.getY()) + pPivot.getY());
		
		_posX = _tempGoalPosX;
		_posY = _tempGoalPosY;
		
		// Example: pivot (0,0), goal at (10,0) and index 1 rotate to about (0,10), and with _sizeX
		// 30 the new _posX is -30. Only 1 and -1 get a shift.
		if(currentDirectionIndex == 1) 
			_posX -= _sizeX;
		else if(currentDirectionIndex == -1) 
			_posY -= _sizeY;
		
		for(GoalLine goalLine : _lines) {
			goalLine.setGoalPosX(_posX);
			goalLine.setGoalPosY(_posY);
	
			goalLine.setNewLinePos(pPivot, currentDirectionIndex);
		}
	}

	public void setSizeX(float pSizeX) {
		for(GoalLine l : _lines) {
			l.setGoalSizeX(pSizeX);
			// Marker width scales by new over old goal width, so going from 200 to 100 turns a 20
			// marker into 10. The ratio needs the old _sizeX, so it is stored only after the loop.
			l.setSizeX(l.getSizeX()*(pSizeX/_sizeX));
		}
		
		_sizeX = pSizeX;
	}
		
	public void setSizeY(float pSizeY) {
		for(GoalLine l : _lines) {
			l.setGoalSizeY(pSizeY);
			l.setSizeY(l.getSizeY()*(pSizeY/_sizeY));
		}
		
		_sizeY = pSizeY;
	}

	public void setPosX(float pPosX) {
		for(GoalLine l : _lines) {
			l.setGoalPosX(pPosX);
			// Shifts the marker by the goal's move, so it keeps its place on the goal.
			l.setPosX(l.getPosX()+(pPosX-_posX));
		}
		
		_posX = pPosX;
	}
		
	public void setPosY(float pPosY) {
		for(GoalLine l : _lines) {
			l.setGoalPosY(pPosY);
			l.setPosY(l.getPosY()+(pPosY-_posY));
		}
		
		_posY = pPosY;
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
	
	public GoalLine[] getLines() {
		return _lines;
	}
	
	public Paint getLinePaint() {
		return _linePaint;
	}
}
