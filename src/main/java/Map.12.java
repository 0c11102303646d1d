class Map{
    static int Time;
    
    final static byte[] UnitSizeMap={
        22, // Batiskaf
        22, // Dassboat
        22, // Ship
        22, // MortarTank
        22, // RocketTank
        17, // Mech
        22, // Messer
        22, // SweepForward
        22, // Biplane
        22, // BiplaneKam
        22, // TwinBoom
        18, // GreenAlien
        17, // RedAlien
        21, // QuadMine
        17, // TriMine
        18, // Dirigible
        23, // Truck
    };
    
    

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Return positions for bullets of mortar tank gun
    static void GetMortarGunBulletsPos(int PosX,int PosY,int DirIndex)
    {
        // DirIndex packs two fields: the bits above the low two pick the rotation cell, the low
        // two pick one of the four shoot animations; for example 9 gives CellX=2 and DirCode=1.
        int CellX=DirIndex>>2;
        int DirCode=DirIndex&3;

        int x1,y1,x2,y2;
        
        AnimPlayer. SetPos(PosX,PosY);
        AnimPlayer.Rotate(CellX);

        // DirCode is masked to 0..3, so the default branch is never reached.
        switch(DirCode){
            case 0:
                AnimPlayer.TransformPoint(AM.MortarGunShoot1_Bullet1PosX,AM.MortarGunShoot1_Bullet1PosY);
                // Copy the result before the next TransformPoint call, which writes Global.Res1
                // and Res2 again.
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot1_Bullet2PosX,AM.MortarGunShoot1_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            case 1:
                AnimPlayer.TransformPoint(AM.MortarGunShoot2_Bullet1PosX,AM.MortarGunShoot2_Bullet1PosY);
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot2_Bullet2PosX,AM.MortarGunShoot2_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            case 2:
                AnimPlayer.TransformPoint(AM.MortarGunShoot3_Bullet1PosX,AM.MortarGunShoot3_Bullet1PosY);
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot3_Bullet2PosX,AM.MortarGunShoot3_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            case 3:
                AnimPlayer.TransformPoint(AM.MortarGunShoot4_Bullet1PosX,AM.MortarGunShoot4_Bullet1PosY);
                x1=Global.Res1; y1=Global.Res2;
                AnimPlayer.TransformPoint(AM.MortarGunShoot4_Bullet2PosX,AM.MortarGunShoot4_Bullet2PosY);
                x2=Global.Res1; y2=Global.Res2;
                break;

            default:
                x1=0; y1=0; x2=0; y2=0;
        }

        // Results go back through Global.Res1..Res4 as bullet 1 (x,y) then bullet 2 (x,y); the
        // caller must read them before any other call that writes these fields.
        Global.Res1=x1; Global.Res2=y1; Global.Res3=x2; Global.Res4=y2;
    }
    
        //////////////////////////////////////////////////////////////////////////////////////////////
    // Shooting mortar gun
    static void PaintMortarGun(int DirIndex,int Phase)
    {
        int CellX=DirIndex>>2;
        int DirCode=DirIndex&3;
        
        // No SetPos here, so the gun is drawn at whatever position the current transform already
        // holds.
        AnimPlayer. Rotate(CellX);
        
        switch(DirCode){
            case 0:
                AnimPlayer. Paint(AM.MortarGunShoot1, Phase);
                break;
            
            case 1:
                AnimPlayer. Paint(AM.MortarGunShoot2, Phase);
                break;
            
            case 2:
                AnimPlayer. Paint(AM.MortarGunShoot3, Phase);
                break;
            
            case 3:
                AnimPlayer. Paint(AM.MortarGunShoot4, Phase);
                break;
        }
    }
    
    
    static void MarkAnimsForMortarGun()
    {
        AnimPlayer. Mark(AM.MortarGunShoot1, 15);
        AnimPlayer. Mark(AM.MortarGunShoot2, 15);
        AnimPlayer. Mark(AM.MortarGunShoot3, 15);
        AnimPlayer. Mark(AM.MortarGunShoot4, 15);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BEGIN scraps
    
    
    final static short[] Scraps_Next=new short[150];
    final static byte[] Scraps_Type=new byte[150];
    final static int[] Scraps_ShowTime=new int[150];
    final static short[] Scraps_RelPosX=new short[150];
    final static short[] Scraps_RelPosY=new short[150];    
    static int FreeScrapsHeadIndex;
    static int NumFreeScraps;

    
    static void InitScraps()
    {
        int i;
        
        FreeScrapsHeadIndex=0;
        // Chain every slot into one free list; the loop leaves i at 149, the last slot, which ends
        // the list with -1.
        for(i=0; i<149; i++){ Scraps_Next[i]=(short)(i+1); }
        Scraps_Next[i]=-1;
        NumFreeScraps=150;
    }
    
    
    static int AddScrap(int HeadIndex,int Type,int RelPosX,int RelPosY,int ShowDelay)
    {
        int NewScrapIndex=FreeScrapsHeadIndex;
        // When the pool is exhausted the scrap is dropped and the list comes back unchanged.
        if(NewScrapIndex==-1){ return(HeadIndex); }
        FreeScrapsHeadIndex=Scraps_Next[NewScrapIndex];
        NumFreeScraps--;
        
        Scraps_Type[NewScrapIndex]=(byte)Type;
        // ShowTime is absolute, so a scrap added with delay 3 at Time 100 first shows at 101+2,
        // that is 103.
        Scraps_ShowTime[NewScrapIndex]=Time+ShowDelay;
        Scraps_RelPosX[NewScrapIndex]=(short)RelPosX;
        Scraps_RelPosY[NewScrapIndex]=(short)RelPosY;
        Scraps_Next[NewScrapIndex]=-1;
        
        // Append at the tail, walking the whole list, so scraps keep the order they were added in.
        if(HeadIndex!=-1){
            int i=HeadIndex;
            while(Scraps_Next[i]!=-1){
                i=Scraps_Next[i];
            }
            Scraps_Next[i]=(short)NewScrapIndex;
            
            return(HeadIndex);
        }else{
            HeadIndex=NewScrapIndex;
            
            return(HeadIndex);
        }
    }
    
    
    static void FreeScraps(int HeadIndex)
    {
        // Count every node, then splice the whole list onto the front of the free list; the
        // caller's HeadIndex must not be used afterwards.
        if(HeadIndex!=-1){
            int i=HeadIndex;
            while(true){
                NumFreeScraps++;
                if(Scraps_Next[i]==-1){ break; }
                i=Scraps_Next[i];
            }
            
            Scraps_Next[i]=(short)FreeScrapsHeadIndex;
            FreeScrapsHeadIndex=HeadIndex;
        }
    }
    
    
    static int AddDebris(int HeadIndex,int RelPosX,int RelPosY)
    {
        return(AddScrap(HeadIndex, 0, RelPosX, RelPosY, 0));
    }
    
    
    static int AddDeathScraps(int HeadIndex,int RelPosX,int RelPosY)
    {
        int ShowDelay,i,r,t;
        
        ShowDelay=0;
        // Ten scraps, each shown one tick after the previous one: delays 0 to 9.
        for(i=0; i<10; i++){
            t=0;
            r=Global.RandomNum(0, 2);
            // Any RandomNum result outside 0..2 keeps type 0.
            switch(r){
                case 0:
                    t=0;
                    break;
                
                case 1:
                    t=1;
                    break;
                
                case 2:
                    t=2;
                    break;
            }
            HeadIndex=AddScrap(HeadIndex, t, 
                    RelPosX+Global.RandomNum(AM.DeathScraps_AreaMinX, AM.DeathScraps_AreaMaxX), 
                    RelPosY+Global.RandomNum(AM.DeathScraps_AreaMinY, AM.DeathScraps_AreaMaxY), 
                    ShowDelay);
            ShowDelay++;
        }
        
        return(HeadIndex);
    }
    
    
    static int AddRandomExplosion(int HeadIndex,int RelPosX, int RelPosY)
    {
        int t=0;
        switch(Global.RandomNum(0,2)){
            case 0:
                t=0;
                break;
            
            case 1:
                t=1;
                break;
            
            case 2:
                t=2;
                break;
        }
        
        return(AddScrap(HeadIndex, t, RelPosX, RelPosY, 0));
    }
    
    
    static int UpdateScraps(int HeadIndex)
    {
        int i,PrevIndex,NextIndex,a;
        
        PrevIndex=-1; i=HeadIndex;
        while(i!=-1){
            NextIndex=Scraps_Next[i];
            
            // Lifetime of the scrap's animation
            a=0;
            switch(Scraps_Type[i]){
                case 0:
                    a=AM.Explosion1_Duration;
                    break;
                
                case 1:
                    a=AM.Explosion2_Duration;
                    break;
                
                case 2:
                    // Type 2 uses a fixed lifetime of 9 ticks; an unknown type gets 0.
                    a=9;
                    break;
            }
            
            // Removal happens only on the tick where Time equals ShowTime plus the duration, so
            // this must run once for every value of Time.
            if(Time==Scraps_ShowTime[i]+a){
                if(PrevIndex!=-1){ 
                    Scraps_Next[PrevIndex]=(short)NextIndex; 
                }else{
                    HeadIndex=NextIndex; 
                }
                // The removed slot goes to the head of the free list; PrevIndex stays put so the
                // next node links to the right predecessor.
                Scraps_Next[i]=(short)FreeScrapsHeadIndex;
                FreeScrapsHeadIndex=i; 
                NumFreeScraps++;
            }else{
                PrevIndex=i;
            }
            
            i=NextIndex;
        }
        
        return(HeadIndex);
    }
    
    
    static void TranslateScraps(int HeadIndex,int DX, int DY)
    {
        int i;
        
        i=HeadIndex;
        while(i!=-1){
            // Positions are shorts, so the sum wraps outside -32768..32767.
            Scraps_RelPosX[i]+=DX;
            Scraps_RelPosY[i]+=DY;
            
            i=Scraps_Next[i];
        }
    }
    
    
    /**
     * The two lists must not share slots; HeadIndex2 may be -1, which leaves list 1 as it is.
     */
    static int ConcatScraps(int HeadIndex1,int HeadIndex2)
    {
        if(HeadIndex1==-1){
            return(HeadIndex2);
        }else{
            int i=HeadIndex1;
            while(Scraps_Next[i]!=-1){
                i=Scraps_Next[i];
            }
            Scraps_Next[i]=(short)HeadIndex2;
            return(HeadIndex1);
        }
    }
    
    
    static void PaintScraps(int HeadIndex,int OwnerPosX,int OwnerPosY)
    {
        int i;
        
        i=HeadIndex;
        while(i!=-1){
            // Scraps whose delay has not yet elapsed stay invisible but remain in the list.
            if(Time>=Scraps_ShowTime[i]){
                // Save and restore around each scrap so its translation does not pile up on the
                // next one.
                AnimPlayer. SaveTransform();
                AnimPlayer.Translate(Scraps_RelPosX[i]+OwnerPosX, Scraps_RelPosY[i]+OwnerPosY);
                                
                switch(Scraps_Type[i]){
                    case 0:
                        // The animation frame is the tick count since the scrap first showed.
                        AnimPlayer. Paint(AM.Explosion1, Time-Scraps_ShowTime[i]);
                        break;
                    
                    case 1:
                        AnimPlayer. Paint(AM.Explosion2, Time-Scraps_ShowTime[i]);
                        break;
                    
                    case 2:
                        AnimPlayer. Paint(AM.Explosion3, Time-Scraps_ShowTime[i]);
                        break;
                }

                AnimPlayer. RestoreTransform();
            }
            
            i=Scraps_Next[i];
        }
    }

    
    static void MarkAnimsForScraps()
    {
        AnimPlayer. Mark(AM.Explosion1, 1);
        AnimPlayer. Mark(AM.Explosion2, 1);
        AnimPlayer. Mark(AM.Explosion3, 1);
    }
    
    
    // END scraps
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    
    // BEGIN units
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    
    final static int[] Data=new int[16557];
    static int Units1Start,UnitsEnd,GoalUnitRefsStart,GoalUnitRefsEnd;
    static int PlayMode;
    static int NumWeakEnemies;
    static int NumMechs;
    
    
    static void InitUnits()
    {
        int i,i2,Flags,SymbToOwnType;
        
        SymbToOwnType=1;
        
        i=Units1Start;
        while(i<UnitsEnd){
            // Low 5 bits: unit type; bit 5: static activation; bit 6: HP stored; bit 7: slot 11 stored
            Flags=Global.ReadUnsignedByte();
            i2=Flags&0x1f;
            
            // In this mode every unit that is not a Biplane or BiplaneKam is replaced, alternately
            // Biplane, BiplaneKam, Biplane, and so on; the record size then follows the replaced
            // type.
            if((PlayMode==1) && (Game. GameMode!=3) &&
                    (i2!=8) && (i2!=9)){
                if(SymbToOwnType!=0){
                    i2=8;
                }else{
                    i2=9;
                }
                SymbToOwnType=1-SymbToOwnType;
            }
            
            Data[i+0]=i2;
            // Slot 1 holds the activation time; -1 means not yet activated.
            Data[i+1]=-1;
            Data[i+2]=(Flags>>5)&1;
            // The stream order is fixed: flags byte, this short, an optional HP short and an
            // optional byte; the reads must stay in this order.
            Data[i+3]=Global.ReadUnsignedShort();
            if((Flags&0x40)==0){
                switch(i2){
                    case 0: // Batiskaf
                        // Slot 9 is the maximum HP; ActivateUnit copies it into slot 10.
                        Data[i+9]=50;
                        break;
                        
                    case 1: // Dassboat
                        Data[i+9]=70;
                        break;
                        
                    case 2: // Ship
                        Data[i+9]=150;
                        break;
                        
                    case 3: // MortarTank
                        Data[i+9]=120;
                        break;
                        
                    case 4: // RocketTank
                        Data[i+9]=180;
                        break;
                        
                    case 5: // Mech
                        Data[i+9]=300;
                        break;
                        
                    case 6: // Messer
                        Data[i+9]=45;
                        break;
                        
                    case 7: // SweepForward
                        Data[i+9]=80;
                        break;
                        
                    case 8: // Biplane
                        Data[i+9]=10;
                        break;
                        
                    case 9: // BiplaneKam
                        Data[i+9]=30;
                        break;
                        
                    case 10: // TwinBoom
                        Data[i+9]=100;
                        break;
                        
                    case 11: // GreenAlien
                        Data[i+9]=100;
                        break;
                        
                    case 12: // RedAlien
                        Data[i+9]=140;
                        break;
                        
                    case 13: // QuadMine
                        Data[i+9]=200;
                        break;
                        
                    case 14: // TriMine
                        Data[i+9]=3000;
                        break;
                        
                    case 15: // Dirigible
                        Data[i+9]=150;
                        break;
                        
                    case 16: // Truck
                        Data[i+9]=70;
                        break;
                }
            }else{
                Data[i+9]=Global.ReadUnsignedShort();
            }
            if((Flags&0x80)==0){
                Data[i+11]=0;
            }else{
                Data[i+11]=Global.ReadUnsignedByte();
            }
            // Slot 12 is the head of the unit's scrap list; -1 is an empty list.
            Data[i+12]=-1;

            // The type must be 0..16, since it indexes UnitSizeMap and picks the record size that
            // the next read position depends on.
            i =CalcUnitEnd(i, i2);
        }
        
        i=GoalUnitRefsStart;
        while(i<GoalUnitRefsEnd){
            Data[i]=Global.ReadUnsignedShort();
            i++;
        }
    }
    
    // Return offset in Data[] array for unit variables one next to 'UnitStart' of unit with type 'UnitType'.
    static int CalcUnitEnd(int UnitStart,int UnitType)
    {
        return(UnitStart+UnitSizeMap[UnitType]);
    }
    
    
    static void ActivateStaticUnits()
    {
        int i;
        
        for(i=Units1Start; i<UnitsEnd; i=CalcUnitEnd(i, Data[i+0])){
            // Only units loaded with flag bit 5 set are activated here.
            if(Data[i+2]!=1){ continue; }
            
            ActivateUnit(i);
        }
    }
    
    
    // Prepare for using unit which starts at 'UnitStart' index in 'Data[]' array.
    static void ActivateUnit(int UnitStart)
    {
        int i;
        
        i=UnitStart;
        Data[i+1]=Time;
        Data[i+4]=0;
        // Slot 3 holds what was read for the unit at load time; slot 6 starts at the first path
        // marker it leads to.
        Data[i+6]=GetFirstPathMarkerOffset(Data[UnitStart+3]);
        Data[i+10]=Data[i+9];
        // Scraps left from an earlier activation go back to the pool before the list is reset.
        FreeScraps(Data[i+12]); Data[i+12]=-1;
        switch(Data[i+0]){
            case 0: // Batiskaf
                Data[i+5]=Script.Batiskaf_fSpeed;
                break;
                
            case 1: // Dassboat
                Data[i+5]=Script.Dassboat_fSpeed;
                break;
                
            case 2: // Ship
                Data[i+5]=Script.Ship_fSpeed;
                break;
                
            case 3: // MortarTank
                Data[i+5]=Script.MortarTank_fSpeed;
                break;
                
            case 4: // RocketTank
                Data[i+5]=Script.RocketTank_fSpeed;
                break;
                
            case 5: // Mech
                Data[i+5]=Script.Mech_fSpeed;
                // The counters grow on every call, so activating the same unit twice counts it
                // twice.
                NumMechs++;
                break;
                
            case 6: // Messer
                Data[i+5]=Script.Messer_fSpeed;
                Data[i+13] =0;
                break;
                
            case 7: // SweepForward
                Data[i+5]=Script.SweepForward_fSpeed;
                Data[i+13] =0;
                break;
                
            case 8: // Biplane
                Data[i+5]=Script.Biplane_fSpeed;
                Data[i+13] =0;
                break;
                
            case 9: // BiplaneKam
                Data[i+5]=Script.BiplaneKam_fSpeed;
                Data[i+13] =0;
                break;
                
            case 10: // TwinBoom
                Data[i+5]=Script.TwinBoom_fSpeed;
                Data[i+13] =0;
                break;
                
            case 11: // GreenAlien
                Data[i+5]=Script.GreenAlien_fSpeed;
                Data[i+13] =0;
                break;
                
            case 12: // RedAlien
                Data[i+5]=Script.RedAlien_fSpeed;
                break;
                
            case 13: // QuadMine
                Data[i+5]=Script.QuadMine_fSpeed;
                break;
                
            case 14: // TriMine
                Data[i+5]=Script.TriMine_fSpeed;
                break;
                
            case 15: // Dirigible
                Data[i+5]=Script.Dirigible_fSpeed;
                break;
                
            case 16: // Truck
                Data[i+5]=Script.Truck_fSpeed;
                Data[i+22]=0;
                break;
        }
        // Every type except TriMine counts toward NumWeakEnemies.
        if(Data[UnitStart+0]!=14){ NumWeakEnemies++; }
    }

    
    // END units
    //////////////////////////////////////////////////////////////////////////////////////////////
}
