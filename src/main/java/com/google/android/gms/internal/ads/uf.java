/*
 * Advances a shared block of state words by one fixed round of AND, OR, XOR and AND-NOT steps. The
 * constructor binds uf to one zzbz object, and each call to a reads and rewrites that object's
 * fields in place, so each call starts from the state the previous call left. Many fields act as
 * scratch slots: they are written, read a few steps later and then overwritten. Others receive a
 * finished term folded in by XOR and keep it across calls. Only bitwise operators appear, with no
 * shifts or arithmetic, so each bit position of the words changes independently of its neighbours
 * and nothing can carry or overflow.
 */
package com.google.android.gms.internal.ads;

/**
 * Implements tz's two-array method by changing the bound zzbz. It keeps no state of its own
 * besides that reference, so two uf instances built on the same zzbz advance the same words.
 */
final class uf implements tz {

    /**
     * Every read and write of the round goes through this reference, and being final it always
     * names the object given to the constructor.
     */
    private final zzbz a;

    /**
     * Stores the reference itself, since Java assignment does not copy the object's fields, so the
     * round's changes are visible to any other code holding the same zzbz. A null argument is not
     * checked here and would only fail at the first field access inside a.
     */
    uf(zzbz state) {
        this.a = state;
    }

    // Applies one round of bitwise mixing to the shared state words; the array arguments are not read.
    @Override
    public final void a(byte[] input, byte[] output) {
        // bo is a scratch slot in this opening group of D, T and ab terms: it is folded into bT
        // and then at once rebuilt as ab | T for a different term, so these steps must keep their
        // order.
        a.bo = a.D & ~a.T;
        a.bT = a.bo ^ a.bT;
        a.bo = a.ab | a.T;
        a.bo = a.aZ ^ a.bo;
        a.aK = a.T ^ a.D;
        a.bL = a.aK ^ a.ab;
        a.az = a.aK & ~a.ab;
        a.bJ = a.T & a.D;
        a.bK = a.bJ & ~a.ab;
        // With the step above, bK ends up equal to bJ & ab. For bJ=1 and ab=1 the masked term is 0
        // and 1^0 gives 1. For ab=0 the masked term is 1 and 1^1 gives 0.
        a.bK = a.bJ ^ a.bK;
        a.cd = a.ab | a.bJ;
        a.cd = a.aZ ^ a.cd;
        a.bi = a.ab | a.bJ;
        a.ba = a.D & ~a.bJ;
        a.ap = a.ab | a.ba;
        a.ap = a.aZ ^ a.ap;
        a.ci = a.bJ & ~a.ab;
        a.ci = a.T ^ a.ci;
        a.bz = a.bJ & ~a.ab;
        a.bz = a.D ^ a.bz;
        a.aE = a.aE & ~a.I;
        a.aE = a.aV ^ a.aE;
        a.au = a.I | a.au;
        a.au = a.aW ^ a.au;
        a.au = a.Y & ~a.au;
        a.au = a.aE ^ a.au;
        // h is one of the persistent words. It gets this first update here and a second one from
        // bU near the end of the round. The h-masked terms in the L block read this first value,
        // and bG reads the second.
        a.h = a.au ^ a.h;
        a.au = a.A & a.I;
        a.au = a.c ^ a.au;
        a.bD = a.au ^ a.bD;
        a.av = a.bD ^ a.av;
        a.aH = a.av ^ a.aH;
        // The cascade through bD, av and aH makes z equal to au ^ old bD ^ old av ^ old aH ^ old
        // z. Each of those three slots is left holding a prefix of the same XOR chain before being
        // reused.
        a.z = a.aH ^ a.z;
        a.aH = a.r & ~a.z;
        // av and bD both receive z | r. av keeps it until aI is folded into it in the b-dependent
        // block. bD is reduced at once: r ^ (z | r) equals z & ~r, so z=1, r=0 gives 0^1=1, while
        // z=1, r=1 gives 1^1=0.
        a.av = a.z | a.r;
        a.bD = a.z | a.r;
        a.bD = a.r ^ a.bD;
        a.bD = a.H & ~a.bD;
        // bD now holds H & z & ~r & ~j and waits for the later step that XORs the finished av into
        // it.
        a.bD = a.bD & ~a.j;
        a.bc = a.z | a.bc;
        a.bn = a.bn & ~a.I;
        a.bn = a.bZ ^ a.bn;
        a.bC = a.bn ^ a.bC;
        // af is updated here and then drives the block built from af, P, H and d. af is rewritten
        // a second time late in the round, after P has itself been refreshed.
        a.af = a.bC ^ a.af;
        a.bC = a.af & a.P;
        a.bR = a.bC ^ a.bR;
        a.bR = a.bR | a.d;
        // Gives af ^ ((bC ^ old bR) | d) with bC = af & P. Wherever a bit of d is 1, the OR forces
        // that bit to 1 and bR takes the inverse of af's bit.
        a.bR = a.af ^ a.bR;
        a.bn = a.H & a.bC;
        a.bn = a.bC ^ a.bn;
        a.aY = a.bn ^ a.aY;
        a.aY = a.z | a.aY;
        // P & ~(af & P) reduces to P & ~af. For P=1, af=1, bC is 1 and bn becomes 0. For P=1,
        // af=0, bC is 0 and bn becomes 1.
        a.bn = a.P & ~a.bC;
        a.bZ = a.H & ~a.bn;
        a.au = a.H & ~a.bn;
        a.au = a.d & ~a.au;
        a.aE = a.bn ^ a.H;
        a.aW = a.P & ~a.af;
        a.aW = a.H & a.aW;
        a.aV = a.d & ~a.aW;
        a.bp = a.af ^ a.bp;
        a.aw = a.bp | a.d;
        a.aw = a.z | a.aw;
        a.aw = a.bp ^ a.aw;
        a.aw = a.X | a.aw;
        a.bp = a.H & a.af;
        a.ae = a.bp & ~a.d;
        a.bu = a.af & ~a.P;
        a.bY = a.bu ^ a.bY;
        a.bu = a.d & a.bY;
        a.bu = a.z | a.bu;
        // bI = af | P. Together with af & ~P just before and ao = af ^ P just below, these and bC
        // = af & P are the base terms that the rest of this block masks by H and d.
        a.bI = a.af | a.P;
        a.ao = a.bI ^ a.ao;
        a.au = a.ao ^ a.au;
        a.aY = a.au ^ a.aY;
        a.aV = a.bI ^ a.aV;
        a.aV = a.aV & ~a.z;
        a.au = a.d & ~a.af;
        a.ao = a.af ^ a.P;
        a.aD = a.H & a.ao;
        a.aD = a.bn ^ a.aD;
        a.aD = a.d & ~a.aD;
        a.aD = a.bp ^ a.aD;
        a.aD = a.aD & ~a.z;
        a.aD = a.ae ^ a.aD;
        a.aD = a.X | a.aD;
        a.aD = a.aY ^ a.aD;
        a.bb = a.aD ^ a.bb;
        a.bN = a.ao ^ a.bN;
        a.bN = a.bN ^ a.d;
        a.bZ = a.ao ^ a.bZ;
        a.bZ = a.bZ & ~a.d;
        a.bZ = a.aE ^ a.bZ;
        a.bc = a.bZ ^ a.bc;
        a.bZ = a.d & a.ao;
        a.bZ = a.aE ^ a.bZ;
        a.aV = a.bZ ^ a.aV;
        a.bZ = a.H & a.ao;
        a.bZ = a.bC ^ a.bZ;
        a.bZ = a.bZ | a.d;
        a.bZ = a.bY ^ a.bZ;
        a.bu = a.bZ ^ a.bu;
        a.bu = a.bu & ~a.X;
        a.bu = a.bc ^ a.bu;
        a.a = a.bu ^ a.a;
        a.bu = a.H & ~a.ao;
        a.bu = a.bI ^ a.bu;
        a.bu = a.bu | a.d;
        a.bu = a.aW ^ a.bu;
        a.bu = a.bu & ~a.z;
        a.bu = a.bN ^ a.bu;
        a.aw = a.bu ^ a.aw;
        a.o = a.aw ^ a.o;
        a.bO = a.ao ^ a.bO;
        a.au = a.bO ^ a.au;
        a.au = a.z | a.au;
        a.au = a.bR ^ a.au;
        a.au = a.au | a.X;
        a.au = a.aV ^ a.au;
        // K is finished here, and the next step at once forms g | K in au. au keeps that value
        // until the C, g and S block XORs ah into it.
        a.K = a.au ^ a.K;
        a.au = a.g | a.K;
        a.ah = a.bA | a.ah;
        a.ah = a.s ^ a.ah;
        // W is refreshed as W ^ (s ^ (bA | ah)) before the masked selections below read it. Each
        // of as, bU, bB and aP then takes W & or W & ~ of its own entry value and XORs in a
        // partner word.
        a.W = a.ah ^ a.W;
        a.as = a.as & a.W;
        a.as = a.bt ^ a.as;
        // Reads bU before any write to it in this call, so the result depends on the bU value held
        // on entry, which was last written near the end of the previous round.
        a.bU = a.W & ~a.bU;
        a.bU = a.bs ^ a.bU;
        a.bU = a.bU & ~a.aI;
        a.bB = a.W & ~a.bB;
        a.bB = a.bX ^ a.bB;
        a.aP = a.W & ~a.aP;
        a.aP = a.bk ^ a.aP;
        a.aP = a.aI | a.aP;
        a.aP = a.as ^ a.aP;
        // L is updated here for the first time. The following steps derive terms from L with v, f,
        // D and aG. L is rewritten from aR after O is known, and the v, f and aG selections near
        // the end read that newer value.
        a.L = a.aP ^ a.L;
        a.aP = a.L | a.aZ;
        a.aP = a.cb ^ a.aP;
        a.aP = a.h & ~a.aP;
        a.bL = a.bL ^ a.L;
        a.cb = a.L & ~a.bQ;
        a.cb = a.bK ^ a.cb;
        a.as = a.cb & a.h;
        a.as = a.cb ^ a.as;
        a.as = a.aj & ~a.as;
        a.bi = a.L | a.bi;
        a.bi = a.az ^ a.bi;
        a.bi = a.h & a.bi;
        a.cd = a.cd & ~a.L;
        a.cd = a.aL ^ a.cd;
        a.cd = a.h & ~a.cd;
        a.bo = a.L & ~a.bo;
        a.bo = a.bQ ^ a.bo;
        a.cd = a.bo ^ a.cd;
        a.cc = a.cc & ~a.L;
        a.cc = a.ab ^ a.cc;
        a.aP = a.cc ^ a.aP;
        a.aP = a.aj & a.aP;
        a.bK = a.bK & ~a.L;
        a.bK = a.bJ ^ a.bK;
        a.bK = a.h & ~a.bK;
        a.bK = a.bL ^ a.bK;
        a.aP = a.bK ^ a.aP;
        a.c = a.aP ^ a.c;
        // aP, bK and cc all start from bF | c and are refined on separate paths. bo ends as c &
        // ~bF, because bF ^ (c | bF) clears exactly the bits set in bF: c=1, bF=0 gives 1, and
        // c=1, bF=1 gives 0.
        a.aP = a.bF | a.c;
        a.bK = a.bF | a.c;
        a.bL = a.bF & ~a.c;
        a.cc = a.bF | a.c;
        a.bo = a.c | a.bF;
        a.bo = a.bF ^ a.bo;
        a.aZ = a.L | a.aZ;
        a.aZ = a.bT ^ a.aZ;
        a.ap = a.L | a.ap;
        a.ap = a.bQ ^ a.ap;
        a.bi = a.ap ^ a.bi;
        a.ap = a.v & ~a.L;
        a.bQ = a.bQ & ~a.L;
        a.bQ = a.ci ^ a.bQ;
        a.ci = a.L | a.f;
        a.bT = a.v & a.ci;
        a.aL = a.v & a.ci;
        a.ci = a.ci & ~a.f;
        a.bT = a.ci ^ a.bT;
        a.bT = a.D & ~a.bT;
        a.ci = a.v & ~a.L;
        a.cb = a.v & a.L;
        a.bk = a.f & ~a.L;
        a.aL = a.bk ^ a.aL;
        a.aX = a.aL ^ a.aX;
        a.aX = a.aG & a.aX;
        a.bk = a.v & a.bk;
        a.bk = a.f ^ a.bk;
        a.aL = a.L & a.f;
        a.cb = a.aL ^ a.cb;
        a.cb = a.D & ~a.cb;
        a.cb = a.bk ^ a.cb;
        a.bX = a.v & a.aL;
        a.bX = a.D & ~a.bX;
        a.bX = a.bq ^ a.bX;
        a.aX = a.bX ^ a.aX;
        a.bX = a.aX | a.br;
        a.aX = a.br & a.aX;
        a.bq = a.v & ~a.aL;
        a.bq = a.D & ~a.bq;
        a.bs = a.v & ~a.aL;
        a.bs = a.L ^ a.bs;
        a.aS = a.bs ^ a.aS;
        a.aS = a.aG & ~a.aS;
        a.ci = a.aL ^ a.ci;
        a.bs = a.D & a.ci;
        a.bs = a.bk ^ a.bs;
        a.bs = a.aG & ~a.bs;
        a.ci = a.D & a.ci;
        a.aL = a.f & ~a.aL;
        a.ap = a.aL ^ a.ap;
        a.ci = a.ap ^ a.ci;
        a.ci = a.aG & ~a.ci;
        a.ci = a.cb ^ a.ci;
        a.aL = a.v & ~a.aL;
        a.aL = a.L ^ a.aL;
        a.bT = a.aL ^ a.bT;
        a.aS = a.bT ^ a.aS;
        a.bT = a.aS | a.br;
        a.bT = a.ci ^ a.bT;
        a.bT = a.bT ^ a.W;
        a.cc = a.bT & ~a.cc;
        a.aS = a.br & a.aS;
        a.aS = a.ci ^ a.aS;
        a.I = a.aS ^ a.I;
        a.aS = a.bo & ~a.I;
        a.bq = a.aL ^ a.bq;
        a.bs = a.bq ^ a.bs;
        a.aX = a.bs ^ a.aX;
        a.aa = a.aX ^ a.aa;
        a.bX = a.bs ^ a.bX;
        a.ak = a.bX ^ a.ak;
        a.bX = a.ak & ~a.a;
        a.bX = a.a ^ a.bX;
        a.bs = a.ak & a.a;
        a.aK = a.L | a.aK;
        a.aK = a.bz ^ a.aK;
        a.aK = a.h & ~a.aK;
        a.aK = a.bQ ^ a.aK;
        a.as = a.aK ^ a.as;
        a.w = a.as ^ a.w;
        a.aU = a.L | a.aU;
        a.aU = a.az ^ a.aU;
        a.aU = a.h & ~a.aU;
        a.aU = a.ba ^ a.aU;
        a.aU = a.aj & ~a.aU;
        a.aU = a.bi ^ a.aU;
        a.e = a.aU ^ a.e;
        // These steps build the two-input combinations of e and u, with K masks. For e=1, u=0:
        // aU=0, bi = u & ~aU = 0, ba=1, as=0, bQ=1, bz=1 and aX = bz & ~u = 1, so aX repeats ba.
        a.aU = a.e & a.u;
        a.bi = a.u & ~a.aU;
        a.ba = a.e & ~a.u;
        a.az = a.ba & ~a.K;
        a.as = a.u & ~a.e;
        a.aK = a.K & a.as;
        a.bQ = a.e ^ a.u;
        a.bz = a.u | a.e;
        a.aX = a.bz & ~a.u;
        a.bJ = a.L | a.bJ;
        a.bJ = a.bj ^ a.bJ;
        a.bJ = a.bJ & a.h;
        a.bJ = a.aZ ^ a.bJ;
        a.bJ = a.bJ & a.aj;
        a.bJ = a.cd ^ a.bJ;
        a.q = a.bJ ^ a.q;
        a.bd = a.W & ~a.bd;
        a.bd = a.n ^ a.bd;
        a.bd = a.aI | a.bd;
        a.bh = a.W & a.bh;
        a.bh = a.bg ^ a.bh;
        a.bU = a.bh ^ a.bU;
        a.p = a.bU ^ a.p;
        // bU here is p ^ N using the p that was just refreshed. The block that follows mixes p, N,
        // aj, F and x and folds the results into at, aB, ce and G.
        a.bU = a.p ^ a.N;
        a.bh = a.bU & a.F;
        a.bh = a.bV ^ a.bh;
        a.at = a.bh ^ a.at;
        a.bh = a.p & ~a.aj;
        a.bV = a.aj | a.bh;
        a.bV = a.bV & ~a.N;
        a.bg = a.bh & ~a.N;
        a.bg = a.bh ^ a.bg;
        a.bg = a.bg & a.F;
        a.n = a.bh ^ a.N;
        a.n = a.F & a.n;
        a.bh = a.N | a.bh;
        a.bJ = a.p ^ a.aj;
        a.bG = a.bJ ^ a.bG;
        // cd is set to p & ~N, consumed by aq, then rebuilt from the same two inputs before the
        // longer F and x chain. The chain therefore does not start from the value aq absorbed.
        a.cd = a.p & ~a.N;
        a.aq = a.cd ^ a.aq;
        a.aq = a.aq & ~a.x;
        a.cd = a.p & ~a.N;
        a.cd = a.bJ ^ a.cd;
        a.cd = a.cd & a.F;
        a.cd = a.bV ^ a.cd;
        a.cd = a.x | a.cd;
        a.bV = a.p | a.aj;
        a.aZ = a.F & ~a.bV;
        a.aZ = a.bU ^ a.aZ;
        a.aB = a.aZ ^ a.aB;
        a.bV = a.N | a.bV;
        a.bV = a.p ^ a.bV;
        a.aZ = a.aj & ~a.p;
        a.bU = a.aj & ~a.aZ;
        a.bU = a.N | a.bU;
        a.bU = a.aZ ^ a.bU;
        a.bU = a.F & a.bU;
        a.bU = a.bJ ^ a.bU;
        a.ce = a.bU ^ a.ce;
        a.ay = a.aZ ^ a.ay;
        a.ay = a.ay & ~a.x;
        a.ay = a.bg ^ a.ay;
        a.ay = a.h & ~a.ay;
        a.ay = a.aB ^ a.ay;
        a.G = a.ay ^ a.G;
        // Combinations of the new G with q and a. For G=1, q=0: ay = G & ~q = 1, aB = G & ~ay = 0
        // (in general G & q), bU = 0, bj = 1, bq = 0, aL = 1 and ci = 1.
        a.ay = a.G & ~a.q;
        a.aB = a.G & ~a.ay;
        a.bg = a.a | a.G;
        a.bU = a.G & a.q;
        a.bJ = a.bU & a.a;
        a.bj = a.q | a.G;
        a.bq = a.q & ~a.G;
        a.aL = a.bq | a.G;
        a.ci = a.q ^ a.G;
        a.cb = a.a | a.ci;
        a.aZ = a.N | a.aZ;
        a.n = a.aZ ^ a.n;
        a.bM = a.n ^ a.bM;
        a.bM = a.h & a.bM;
        a.bM = a.ce ^ a.bM;
        a.Y = a.bM ^ a.Y;
        a.bM = a.p & a.aj;
        a.bh = a.bM ^ a.bh;
        a.bh = a.F | a.bh;
        a.bh = a.by ^ a.bh;
        a.aQ = a.bh ^ a.aQ;
        a.aQ = a.aQ & a.h;
        a.aQ = a.at ^ a.aQ;
        a.C = a.aQ ^ a.C;
        a.aQ = a.C | a.g;
        a.aQ = a.K & ~a.aQ;
        a.at = a.C | a.K;
        a.bh = a.C | a.g;
        a.by = a.g & ~a.C;
        a.ce = a.by & ~a.K;
        a.by = a.by & ~a.K;
        a.n = a.g & ~a.C;
        a.bM = a.bM & ~a.N;
        a.aZ = a.bM & a.F;
        a.aZ = a.bG ^ a.aZ;
        a.aq = a.aZ ^ a.aq;
        a.aq = a.h & ~a.aq;
        a.bM = a.F & ~a.bM;
        a.bM = a.bV ^ a.bM;
        a.cd = a.bM ^ a.cd;
        a.aq = a.cd ^ a.aq;
        a.ac = a.aq ^ a.ac;
        a.aq = a.ac & ~a.a;
        a.bl = a.W & ~a.bl;
        a.bl = a.aR ^ a.bl;
        a.bd = a.bl ^ a.bd;
        // t is refreshed from bd and W terms and drives the block built from d, l, J, aN, aO, bm,
        // bE, bv, af and B. t is rewritten again from aP once O is known.
        a.t = a.bd ^ a.t;
        a.bd = a.d & ~a.t;
        a.bd = a.bE ^ a.bd;
        a.bd = a.bd & ~a.l;
        a.cg = a.t | a.cg;
        a.cg = a.aN ^ a.cg;
        a.cg = a.cg ^ a.l;
        a.bl = a.aO & ~a.t;
        a.bl = a.bm ^ a.bl;
        a.aR = a.t | a.aN;
        a.aR = a.d ^ a.aR;
        a.be = a.aR ^ a.be;
        a.aR = a.J & ~a.t;
        a.aR = a.aO ^ a.aR;
        a.aR = a.aR & a.l;
        a.cd = a.t | a.J;
        a.cd = a.aN ^ a.cd;
        a.cd = a.l | a.cd;
        a.bM = a.t | a.J;
        a.bV = a.bm ^ a.t;
        a.bV = a.l & ~a.bV;
        a.bV = a.bM ^ a.bV;
        a.bV = a.af | a.bV;
        a.bM = a.d & ~a.t;
        a.bM = a.l | a.bM;
        a.aZ = a.bE & ~a.t;
        a.aZ = a.bE ^ a.aZ;
        a.bw = a.aZ ^ a.bw;
        a.bw = a.af | a.bw;
        a.bd = a.aZ ^ a.bd;
        a.bd = a.af | a.bd;
        a.aR = a.aZ ^ a.aR;
        a.aR = a.aR & ~a.af;
        a.aR = a.t ^ a.aR;
        a.aR = a.B & ~a.aR;
        a.cf = a.aZ ^ a.cf;
        a.aZ = a.l | a.t;
        a.bV = a.aZ ^ a.bV;
        a.bV = a.B & ~a.bV;
        a.aZ = a.bm & ~a.t;
        a.aZ = a.J ^ a.aZ;
        a.aZ = a.aZ & a.l;
        a.aZ = a.J ^ a.aZ;
        a.aZ = a.af | a.aZ;
        a.bG = a.t | a.aN;
        a.bE = a.bE & ~a.t;
        a.bE = a.aO ^ a.bE;
        a.ax = a.bE ^ a.ax;
        a.ax = a.ax & ~a.af;
        a.ax = a.cg ^ a.ax;
        a.cg = a.bv & ~a.t;
        a.cg = a.d ^ a.cg;
        a.cg = a.cg & a.l;
        a.cg = a.bG ^ a.cg;
        a.bw = a.cg ^ a.bw;
        a.bm = a.bm & ~a.t;
        a.bm = a.aN ^ a.bm;
        a.aN = a.l & ~a.bm;
        a.aN = a.bl ^ a.aN;
        a.aZ = a.aN ^ a.aZ;
        a.bV = a.aZ ^ a.bV;
        a.Q = a.bV ^ a.Q;
        a.bM = a.bm ^ a.bM;
        a.bd = a.bM ^ a.bd;
        a.aR = a.bd ^ a.aR;
        // Q and M receive their finished terms. Q later masks the A and ag combinations and M
        // masks the ai and w terms, so these updates must come before those blocks.
        a.M = a.aR ^ a.M;
        a.ch = a.t | a.ch;
        a.ch = a.bv ^ a.ch;
        a.cd = a.ch ^ a.cd;
        a.cd = a.cd & ~a.af;
        a.cd = a.cf ^ a.cd;
        a.cd = a.B & ~a.cd;
        a.cd = a.bw ^ a.cd;
        // y now joins c, bF, bT and G in a long run of selections. cd is first set to c | y,
        // consumed by aP, and then rebuilt, so within this run the step order decides which cd
        // each reader sees.
        a.y = a.cd ^ a.y;
        a.cd = a.c | a.y;
        a.aP = a.cd ^ a.aP;
        a.cc = a.aP ^ a.cc;
        a.cc = a.G & ~a.cc;
        a.cd = a.bF | a.cd;
        a.cd = a.bT | a.cd;
        a.aL = a.y & a.aL;
        a.aL = a.G ^ a.aL;
        a.bw = a.bF | a.y;
        a.cf = a.y & a.bq;
        // bv = c ^ y, and the later y & c and c & ~y terms complete the XOR, AND and difference of
        // c and y. Most terms up to G's fold-in are these masked by bF and bT.
        a.bv = a.c ^ a.y;
        a.aR = a.bT | a.bv;
        a.bd = a.bv & ~a.bF;
        a.bd = a.c ^ a.bd;
        a.bM = a.bv ^ a.bF;
        a.bm = a.bv & ~a.bF;
        a.bV = a.y & a.G;
        a.bV = a.a | a.bV;
        a.bV = a.aL ^ a.bV;
        a.aL = a.c & ~a.y;
        a.aZ = a.aL & ~a.bF;
        a.aZ = a.aZ & ~a.bT;
        a.cd = a.aL ^ a.cd;
        a.cd = a.G & ~a.cd;
        a.aN = a.aL | a.y;
        a.bl = a.aN ^ a.bF;
        a.aZ = a.bl ^ a.aZ;
        a.aL = a.aL & ~a.bT;
        a.aL = a.aP ^ a.aL;
        a.aL = a.G & a.aL;
        a.aL = a.aZ ^ a.aL;
        a.aZ = a.y & a.c;
        a.aP = a.aZ & ~a.bT;
        a.aP = a.bd ^ a.aP;
        a.aP = a.G & ~a.aP;
        a.bl = a.aZ & ~a.bF;
        a.bl = a.aZ ^ a.bl;
        a.aR = a.bl ^ a.aR;
        a.aR = a.G & ~a.aR;
        a.bl = a.bl & ~a.bT;
        a.bl = a.bw ^ a.bl;
        a.aP = a.bl ^ a.aP;
        a.aZ = a.bT | a.aZ;
        a.aZ = a.bM ^ a.aZ;
        a.cd = a.aZ ^ a.cd;
        a.aZ = a.ci ^ a.y;
        a.bM = a.y & ~a.bq;
        a.bM = a.bU ^ a.bM;
        a.bl = a.y & a.bU;
        a.cb = a.bl ^ a.cb;
        a.bl = a.y & ~a.bF;
        a.bK = a.y ^ a.bK;
        a.bw = a.bT & ~a.bK;
        a.bw = a.bd ^ a.bw;
        a.aR = a.bw ^ a.aR;
        a.bw = a.y & ~a.ci;
        a.bw = a.ci ^ a.bw;
        a.bj = a.y & ~a.bj;
        a.bj = a.bq ^ a.bj;
        a.bd = a.y & ~a.c;
        a.cg = a.y & ~a.bd;
        a.bG = a.bF | a.cg;
        a.bG = a.bv ^ a.bG;
        a.bG = a.bG & ~a.bT;
        a.bG = a.bK ^ a.bG;
        a.cc = a.bG ^ a.cc;
        a.bm = a.cg ^ a.bm;
        a.bl = a.cg ^ a.bl;
        a.cg = a.bd & ~a.bF;
        a.cg = a.bd ^ a.cg;
        a.bG = a.G & ~a.cg;
        a.bK = a.bF | a.bd;
        a.bK = a.bd ^ a.bK;
        a.bK = a.bT & ~a.bK;
        a.bK = a.bv ^ a.bK;
        a.bG = a.bK ^ a.bG;
        a.bK = a.bT | a.bd;
        a.bK = a.bl ^ a.bK;
        a.bK = a.G & a.bK;
        a.bK = a.cg ^ a.bK;
        a.bd = a.bF | a.bd;
        a.bd = a.aN ^ a.bd;
        a.bd = a.bT | a.bd;
        a.bd = a.bm ^ a.bd;
        a.bd = a.bd ^ a.G;
        a.bm = a.y & ~a.ay;
        a.bm = a.aB ^ a.bm;
        a.aN = a.a | a.bm;
        a.aN = a.bj ^ a.aN;
        a.bm = a.a | a.bm;
        a.bm = a.ay ^ a.bm;
        a.bj = a.y & ~a.G;
        a.bj = a.bq ^ a.bj;
        a.bj = a.a | a.bj;
        a.bj = a.bM ^ a.bj;
        a.aB = a.y & ~a.aB;
        a.aB = a.ci ^ a.aB;
        a.aB = a.a | a.aB;
        a.aB = a.cf ^ a.aB;
        a.cf = a.y & ~a.G;
        a.cf = a.G ^ a.cf;
        a.ci = a.cf & ~a.a;
        a.ci = a.y ^ a.ci;
        a.cf = a.a | a.cf;
        a.ay = a.y & a.ay;
        a.ay = a.G ^ a.ay;
        a.cf = a.ay ^ a.cf;
        a.bM = a.a | a.ay;
        a.bM = a.aZ ^ a.bM;
        a.bq = a.y & ~a.G;
        a.bq = a.a | a.bq;
        a.bq = a.bw ^ a.bq;
        a.bU = a.y & a.bU;
        a.bU = a.q ^ a.bU;
        a.bU = a.a & a.bU;
        a.bU = a.aZ ^ a.bU;
        a.aJ = a.ch ^ a.aJ;
        a.aJ = a.af | a.aJ;
        a.aJ = a.be ^ a.aJ;
        a.aJ = a.aJ & a.B;
        a.aJ = a.ax ^ a.aJ;
        // S is refreshed here. The steps after it split S and g into S & ~g, g & ~S, S ^ g, S & g
        // and S | g, and mask each by C and K.
        a.S = a.aJ ^ a.S;
        a.aJ = a.S & ~a.g;
        a.ax = a.g & ~a.S;
        a.be = a.ax & ~a.C;
        a.be = a.ax ^ a.be;
        a.be = a.be & ~a.K;
        a.ax = a.ax & ~a.C;
        a.ax = a.aJ ^ a.ax;
        a.ch = a.ax & ~a.K;
        a.ax = a.ax & ~a.K;
        a.aZ = a.S ^ a.g;
        a.bw = a.aZ & ~a.C;
        a.cg = a.S & a.g;
        // bl = g & ~(S & g) reduces to g & ~S. For S=1, g=1, cg is 1 and bl is 0. For S=0, g=1, cg
        // is 0 and bl is 1.
        a.bl = a.g & ~a.cg;
        a.at = a.bl ^ a.at;
        a.bv = a.C | a.bl;
        a.bv = a.aJ ^ a.bv;
        a.bv = a.bv ^ a.K;
        a.bh = a.bl ^ a.bh;
        a.bE = a.bh & ~a.K;
        a.ax = a.bh ^ a.ax;
        a.n = a.cg ^ a.n;
        a.ce = a.n ^ a.ce;
        a.aO = a.cg & ~a.C;
        a.aO = a.aO & ~a.K;
        a.aO = a.bl ^ a.aO;
        a.bl = a.C | a.cg;
        a.ap = a.g | a.S;
        a.bk = a.ap & ~a.C;
        a.bt = a.C | a.ap;
        a.bt = a.ap ^ a.bt;
        a.bt = a.bt ^ a.K;
        a.ah = a.C | a.ap;
        a.ah = a.aJ ^ a.ah;
        a.au = a.ah ^ a.au;
        a.ah = a.ap & ~a.C;
        a.ah = a.cg ^ a.ah;
        a.ah = a.ah & ~a.K;
        a.aJ = a.ap & ~a.g;
        a.ch = a.aJ ^ a.ch;
        a.bw = a.aJ ^ a.bw;
        a.by = a.bw ^ a.by;
        a.bw = a.K & ~a.bw;
        a.bw = a.bh ^ a.bw;
        a.bh = a.C | a.aJ;
        a.bh = a.cg ^ a.bh;
        a.bE = a.bh ^ a.bE;
        a.bk = a.aJ ^ a.bk;
        a.bk = a.K | a.bk;
        a.bk = a.n ^ a.bk;
        a.ap = a.C | a.ap;
        a.ap = a.aZ ^ a.ap;
        a.ah = a.ap ^ a.ah;
        // W takes ar ^ (aA & W), which ends the value W got earlier in the round. After aI reads
        // it, W only serves as a scratch slot for b and r terms.
        a.W = a.aA & a.W;
        a.W = a.ar ^ a.W;
        a.aI = a.W | a.aI;
        a.aI = a.bB ^ a.aI;
        // b is refreshed from aI. The terms that follow combine b with r, z, H, j and al to finish
        // av, bD, aA, aZ and bB.
        a.b = a.aI ^ a.b;
        a.aI = a.r & a.b;
        a.bB = a.r & ~a.aI;
        a.bB = a.z | a.bB;
        a.bB = a.H & a.bB;
        a.av = a.aI ^ a.av;
        a.av = a.H & ~a.av;
        a.bD = a.av ^ a.bD;
        a.bD = a.al | a.bD;
        a.av = a.aI & ~a.z;
        a.av = a.aI ^ a.av;
        a.aI = a.H & a.av;
        a.av = a.H & ~a.av;
        // W = b ^ r. With ar and aA both set to z | W, aA then reduces to W & ~z before the H
        // mask.
        a.W = a.b ^ a.r;
        a.ar = a.z | a.W;
        a.aA = a.z | a.W;
        a.aA = a.W ^ a.aA;
        a.aA = a.H & ~a.aA;
        a.ap = a.W & ~a.z;
        a.ap = a.W ^ a.ap;
        a.aI = a.ap ^ a.aI;
        a.bB = a.ap ^ a.bB;
        a.aH = a.W ^ a.aH;
        a.aA = a.aH ^ a.aA;
        a.aA = a.j | a.aA;
        a.aA = a.bB ^ a.aA;
        a.aA = a.al | a.aA;
        a.bB = a.H & a.aH;
        a.aH = a.aH & ~a.H;
        a.W = a.z | a.W;
        a.W = a.b ^ a.W;
        a.ap = a.b & ~a.r;
        a.ap = a.ap ^ a.z;
        a.aH = a.ap ^ a.aH;
        a.aZ = a.z | a.b;
        a.aZ = a.H & ~a.aZ;
        a.aZ = a.W ^ a.aZ;
        a.aZ = a.aZ & ~a.j;
        a.W = a.b | a.r;
        a.n = a.H & a.W;
        a.n = a.ap ^ a.n;
        a.aZ = a.n ^ a.aZ;
        a.W = a.W & ~a.r;
        a.bB = a.W ^ a.bB;
        a.bB = a.j | a.bB;
        a.bB = a.aI ^ a.bB;
        a.bB = a.al & a.bB;
        a.an = a.b | a.an;
        a.an = a.aT ^ a.an;
        // ai is refreshed, and the following selections combine it with w, M and aa to finish d, x
        // and f.
        a.ai = a.an ^ a.ai;
        a.an = a.M | a.ai;
        a.by = a.ai & ~a.by;
        a.by = a.ax ^ a.by;
        a.at = a.ai & a.at;
        a.at = a.be ^ a.at;
        a.at = a.at | a.aa;
        a.be = a.ai & ~a.w;
        a.ax = a.w | a.be;
        a.aQ = a.ai & ~a.aQ;
        a.aQ = a.bE ^ a.aQ;
        a.bl = a.ai & ~a.bl;
        a.bl = a.ch ^ a.bl;
        a.bl = a.aa | a.bl;
        a.ch = a.w | a.ai;
        a.aO = a.ai & a.aO;
        a.aO = a.bv ^ a.aO;
        a.at = a.aO ^ a.at;
        // This is d's only update in the round. Every earlier read of d, in the af and P block and
        // in the t block, saw the value d held on entry.
        a.d = a.at ^ a.d;
        a.ah = a.ai & ~a.ah;
        a.ah = a.bw ^ a.ah;
        a.bl = a.ah ^ a.bl;
        a.bl = a.bl ^ a.r;
        a.ah = a.ai & a.w;
        a.bw = a.w & ~a.ai;
        a.at = a.M & ~a.bw;
        a.aO = a.w & ~a.bw;
        a.au = a.ai & a.au;
        a.au = a.bt ^ a.au;
        a.au = a.aa | a.au;
        a.au = a.aQ ^ a.au;
        a.x = a.au ^ a.x;
        a.ce = a.ai & a.ce;
        a.ce = a.bk ^ a.ce;
        a.ce = a.ce & ~a.aa;
        a.ce = a.by ^ a.ce;
        // f is updated here. The B and f combinations just below and the later v, L and aG
        // selections read this new f, while the L-driven block earlier in the round read the old
        // one.
        a.f = a.ce ^ a.f;
        a.ce = a.ai ^ a.w;
        a.bx = a.b | a.bx;
        a.bx = a.aC ^ a.bx;
        a.k = a.bx ^ a.k;
        a.bx = a.b & ~a.z;
        a.bx = a.r ^ a.bx;
        a.av = a.bx ^ a.av;
        a.bx = a.z | a.b;
        a.bx = a.b ^ a.bx;
        a.aC = a.H & ~a.bx;
        a.aC = a.ar ^ a.aC;
        a.aC = a.j | a.aC;
        a.bH = a.b | a.bH;
        a.bH = a.bW ^ a.bH;
        // i is refreshed and then used only as a mask on partial terms. Each result is gated by ak
        // before being folded into P, B, F or aG.
        a.i = a.bH ^ a.i;
        a.bV = a.i & a.bV;
        a.bV = a.bm ^ a.bV;
        a.bV = a.ak & a.bV;
        a.cb = a.i & a.cb;
        a.cb = a.aB ^ a.cb;
        a.cb = a.cb | a.ak;
        a.ay = a.i & a.ay;
        a.ay = a.bJ ^ a.ay;
        a.ay = a.ak | a.ay;
        a.bq = a.i & a.bq;
        a.bq = a.aN ^ a.bq;
        a.bq = a.bq & ~a.ak;
        a.cf = a.i & a.cf;
        a.cf = a.bj ^ a.cf;
        a.ay = a.cf ^ a.ay;
        a.P = a.ay ^ a.P;
        a.ci = a.i & ~a.ci;
        a.ci = a.bM ^ a.ci;
        a.cb = a.ci ^ a.cb;
        a.B = a.cb ^ a.B;
        // With the next step, cb becomes f & B, since f ^ (f & ~B) keeps only the bits B shares
        // with f. For f=1, B=1 this gives 1^0=1, and for f=1, B=0 it gives 1^1=0.
        a.cb = a.f & ~a.B;
        a.cb = a.f ^ a.cb;
        a.bM = a.B | a.f;
        a.ay = a.f ^ a.B;
        a.cf = a.f & ~a.B;
        a.bV = a.ci ^ a.bV;
        a.F = a.bV ^ a.F;
        a.bg = a.i & a.bg;
        a.bg = a.bU ^ a.bg;
        a.bq = a.bg ^ a.bq;
        a.aG = a.bq ^ a.aG;
        a.bq = a.f | a.aG;
        a.bg = a.f & ~a.aG;
        a.am = a.am & ~a.b;
        a.am = a.bP ^ a.am;
        a.ag = a.am ^ a.ag;
        a.am = a.Q & a.ag;
        a.bP = a.I ^ a.ag;
        a.bU = a.Q & a.bP;
        a.bV = a.I & ~a.ag;
        a.ci = a.ag | a.bV;
        a.bj = a.I | a.ag;
        a.aN = a.ag & ~a.I;
        a.bJ = a.ag & ~a.aN;
        a.aB = a.Y & ~a.aN;
        a.bm = a.b & ~a.z;
        a.bH = a.bm & ~a.H;
        a.bH = a.j | a.bH;
        a.bH = a.aH ^ a.bH;
        a.bD = a.bH ^ a.bD;
        // O is refreshed and then masks the earlier partial terms bK, aL, aR and aP to update p, L
        // and t in turn. O must therefore be final before these four steps.
        a.O = a.bD ^ a.O;
        a.bK = a.O & ~a.bK;
        a.bK = a.bG ^ a.bK;
        a.p = a.bK ^ a.p;
        a.bK = a.p & ~a.x;
        a.bG = a.F | a.p;
        a.bD = a.p & a.x;
        a.aL = a.O & ~a.aL;
        a.aL = a.cc ^ a.aL;
        a.aL = a.aL ^ a.b;
        a.cc = a.aL & a.bl;
        a.aR = a.O & ~a.aR;
        a.aR = a.bd ^ a.aR;
        a.L = a.aR ^ a.L;
        a.aR = a.L & ~a.f;
        a.bd = a.f | a.L;
        a.aP = a.O & a.aP;
        a.aP = a.cd ^ a.aP;
        a.t = a.aP ^ a.t;
        a.aP = a.t & ~a.B;
        a.cd = a.B | a.t;
        a.bm = a.H & a.bm;
        a.bm = a.bx ^ a.bm;
        a.bm = a.j | a.bm;
        a.bm = a.av ^ a.bm;
        a.bB = a.bm ^ a.bB;
        a.A = a.bB ^ a.A;
        a.bB = a.A & ~a.bj;
        a.bB = a.Q & a.bB;
        a.av = a.A & ~a.ag;
        a.av = a.Q | a.av;
        a.bj = a.bj ^ a.A;
        a.bB = a.bj ^ a.bB;
        a.bx = a.A & a.I;
        a.bx = a.ag ^ a.bx;
        a.bx = a.Q & a.bx;
        a.bH = a.A & ~a.aN;
        a.bH = a.bV ^ a.bH;
        a.aH = a.Q & a.bH;
        a.aH = a.bJ ^ a.aH;
        a.bW = a.A & a.ci;
        a.bW = a.I ^ a.bW;
        a.am = a.bW ^ a.am;
        a.am = a.Y & a.am;
        a.bW = a.bF | a.A;
        a.ar = a.c | a.bW;
        a.bW = a.c | a.bW;
        a.bW = a.A ^ a.bW;
        a.by = a.A & ~a.I;
        a.by = a.bP ^ a.by;
        a.bk = a.Q & a.by;
        a.by = a.by & ~a.Q;
        a.au = a.A & ~a.bJ;
        a.au = a.ag ^ a.au;
        a.aQ = a.A & a.bF;
        a.bt = a.aQ & ~a.I;
        a.bt = a.bo ^ a.bt;
        a.bt = a.bt & ~a.bb;
        a.bv = a.aQ & ~a.c;
        a.bE = a.aQ ^ a.c;
        a.bE = a.bE | a.I;
        a.bE = a.aQ ^ a.bE;
        a.bE = a.bb | a.bE;
        a.aT = a.A & ~a.aN;
        a.aT = a.aN ^ a.aT;
        a.aT = a.aT & ~a.Q;
        a.aT = a.bH ^ a.aT;
        a.aB = a.aT ^ a.aB;
        a.aT = a.bF ^ a.A;
        a.ar = a.aT ^ a.ar;
        a.bH = a.I & a.ar;
        a.bH = a.bb | a.bH;
        a.ar = a.I & ~a.ar;
        a.aI = a.c | a.aT;
        a.W = a.aI | a.I;
        a.W = a.bW ^ a.W;
        a.bE = a.W ^ a.bE;
        a.bE = a.k & a.bE;
        a.aI = a.aI & ~a.I;
        a.W = a.A & ~a.bF;
        a.aS = a.W ^ a.aS;
        a.aS = a.aS & ~a.bb;
        a.bW = a.W ^ a.c;
        a.W = a.A & ~a.W;
        a.W = a.c | a.W;
        a.W = a.aQ ^ a.W;
        a.W = a.I & ~a.W;
        a.W = a.aT ^ a.W;
        a.n = a.A & a.aN;
        a.n = a.aN ^ a.n;
        a.n = a.Q & ~a.n;
        a.n = a.bj ^ a.n;
        a.am = a.n ^ a.am;
        a.n = a.A & ~a.I;
        a.n = a.ag ^ a.n;
        a.by = a.n ^ a.by;
        a.by = a.Y & ~a.by;
        a.bj = a.Q & ~a.n;
        a.bj = a.au ^ a.bj;
        a.bj = a.Y & a.bj;
        a.au = a.A & ~a.bP;
        a.au = a.bP ^ a.au;
        a.bU = a.au ^ a.bU;
        a.bU = a.Y & ~a.bU;
        a.bU = a.aH ^ a.bU;
        a.bU = a.e | a.bU;
        a.au = a.Q & ~a.au;
        a.aH = a.A & ~a.bV;
        a.aH = a.bP ^ a.aH;
        a.aH = a.Q | a.aH;
        a.aH = a.n ^ a.aH;
        a.bj = a.aH ^ a.bj;
        a.bU = a.bj ^ a.bU;
        // h receives its second update of the round, and bG is then masked by the new h.
        a.h = a.bU ^ a.h;
        a.bG = a.h & a.bG;
        a.bU = a.A & ~a.I;
        a.bU = a.bJ ^ a.bU;
        a.bJ = a.Q & ~a.bU;
        a.bJ = a.bU ^ a.bJ;
        a.bU = a.A & a.ag;
        a.bU = a.bP ^ a.bU;
        a.bP = a.Q & a.bU;
        a.bP = a.I ^ a.bP;
        a.bP = a.Y & a.bP;
        a.bP = a.bx ^ a.bP;
        a.bP = a.e | a.bP;
        a.av = a.bU ^ a.av;
        a.by = a.av ^ a.by;
        a.bP = a.by ^ a.bP;
        a.v = a.bP ^ a.v;
        // by = L & ~(L & ~v) reduces to L & v. For L=1, v=1, bP is 0 and by is 1. For L=1, v=0, bP
        // is 1 and by is 0.
        a.bP = a.L & ~a.v;
        a.by = a.L & ~a.bP;
        a.bd = a.bP ^ a.bd;
        a.bd = a.bd & ~a.aG;
        a.bd = a.v ^ a.bd;
        a.av = a.f | a.bP;
        a.av = a.L ^ a.av;
        a.av = a.aG | a.av;
        a.bU = a.f | a.bP;
        a.bx = a.bP & ~a.f;
        a.bj = a.v & ~a.L;
        a.aH = a.f | a.bj;
        a.n = a.f | a.bj;
        a.n = a.by ^ a.n;
        a.by = a.L | a.bj;
        a.aH = a.by ^ a.aH;
        a.aH = a.aG | a.aH;
        a.by = a.by & ~a.f;
        a.by = a.v ^ a.by;
        a.aH = a.by ^ a.aH;
        a.bj = a.bj & ~a.f;
        a.bj = a.bP ^ a.bj;
        a.bg = a.bj ^ a.bg;
        a.bj = a.L | a.v;
        a.aR = a.bj ^ a.aR;
        a.bj = a.aG & ~a.aR;
        a.bj = a.v ^ a.bj;
        a.av = a.aR ^ a.av;
        a.aR = a.v ^ a.f;
        a.bP = a.aR | a.aG;
        a.bP = a.bx ^ a.bP;
        a.aR = a.aR | a.aG;
        a.aR = a.n ^ a.aR;
        a.n = a.v ^ a.L;
        a.bU = a.n ^ a.bU;
        a.bq = a.bU ^ a.bq;
        a.bU = a.A & a.ci;
        a.au = a.bU ^ a.au;
        a.au = a.Y & a.au;
        a.au = a.bB ^ a.au;
        a.au = a.au & ~a.e;
        a.au = a.aB ^ a.au;
        // af's second update of the round. au and aB both get af & ~P, and bB, bU and by all get
        // af & P, so each scratch slot starts from the same value.
        a.af = a.au ^ a.af;
        a.au = a.af & ~a.P;
        a.aB = a.af & ~a.P;
        a.bB = a.af & a.P;
        a.bU = a.af & a.P;
        a.n = a.af & a.d;
        a.bx = a.P ^ a.af;
        a.bx = a.d & a.bx;
        a.by = a.af & a.P;
        a.ci = a.A & a.ci;
        a.ci = a.bV ^ a.ci;
        a.bk = a.ci ^ a.bk;
        a.bk = a.Y & ~a.bk;
        a.bk = a.bJ ^ a.bk;
        a.bk = a.bk & ~a.e;
        a.bk = a.am ^ a.bk;
        a.V = a.bk ^ a.V;
        a.bk = a.bF & ~a.A;
        a.am = a.bk | a.A;
        a.bJ = a.am & ~a.c;
        a.bJ = a.bF ^ a.bJ;
        a.aI = a.bJ ^ a.aI;
        a.bH = a.aI ^ a.bH;
        a.bE = a.bH ^ a.bE;
        // bE is finished by XOR with z. The next steps split it against bl into bl | bE and bE &
        // ~bl, each stored twice in separate slots.
        a.bE = a.bE ^ a.z;
        a.bH = a.bl | a.bE;
        a.aI = a.bE & ~a.bl;
        a.ci = a.bl | a.bE;
        a.bV = a.bE & ~a.bl;
        a.ar = a.bJ ^ a.ar;
        a.am = a.am & ~a.c;
        a.am = a.am & ~a.I;
        a.am = a.bv ^ a.am;
        a.am = a.k & ~a.am;
        a.bL = a.bk ^ a.bL;
        a.bL = a.bL | a.I;
        a.bL = a.c ^ a.bL;
        a.bL = a.bb | a.bL;
        a.bv = a.c | a.bk;
        a.bv = a.bF ^ a.bv;
        a.aN = a.I & a.bv;
        a.aN = a.bW ^ a.aN;
        a.aN = a.aN & ~a.bb;
        a.aN = a.W ^ a.aN;
        a.bv = a.bv & ~a.I;
        a.bv = a.aT ^ a.bv;
        a.bL = a.bv ^ a.bL;
        a.bv = a.bk & ~a.c;
        a.bv = a.bk ^ a.bv;
        a.bv = a.I & a.bv;
        a.bv = a.bo ^ a.bv;
        a.bt = a.bv ^ a.bt;
        a.bt = a.k & ~a.bt;
        a.bt = a.aN ^ a.bt;
        // N is refreshed last. bt and bv both get N & ~F, bo and W both get N & F, and aN gets F ^
        // N. These are the values the next call starts from until each slot is overwritten.
        a.N = a.bt ^ a.N;
        a.bt = a.N & ~a.F;
        a.aN = a.F ^ a.N;
        a.bv = a.N & ~a.F;
        a.bo = a.N & a.F;
        a.W = a.N & a.F;
        a.ap = a.c | a.bk;
        a.ap = a.aT ^ a.ap;
    }
}
